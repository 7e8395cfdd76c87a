/*
 * Robolectric tests of downloading apps and data packages: the download button states on the
 * details screen and the home list, the mobile-data prompt, notifications, installing and the
 * download manager. Robolectric records startService calls without running the service, so
 * runService drains that queue and hands each download intent to one DownloadService kept in a
 * field; tests call it after every click that starts, pauses, resumes or cancels a download. step
 * advances the main looper one task at a time, so short-lived states such as a running download
 * can be seen and clicked before the download ends. installed imitates the system installing a
 * package and sending PACKAGE_ADDED. setUp reports WiFi and mounted storage, so downloads start
 * without the mobile-data prompt unless a test changes the network.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.activity.ActInstall;
import com.solnevio.gamecenter.activity.ActMain;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.view.DownloadButton;
import com.solnevio.standin.StandInServer;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.yyxu.download.services.DownloadService;
import com.yyxu.download.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: downloading an app (buttons, prompts, notifications, install) and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first runService call and reused, so one service instance sees a download's
	 * start, pause and resume; JUnit builds a new test object for every test, so no test reuses
	 * another's service.
	 */
	private DownloadService service;

	@Before
	public void setUp() {
		TestSupport.server();
		// WiFi keeps the mobile-data prompt away; mobileDataPrompt switches to a mobile network
		// instead.
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- job 8: home list → details → 下载, 等待, 暂停(x/y), 继续, 安装, installer, 打开

	@Test
	public void downloadFromDetails() {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		// The home list loads asynchronously; the row is found by its title and tapped through its
		// ListView, as a user would.
		assertTrue(TestSupport.waitFor(() -> title(main, "僵尸防线") != null));
		View row = row(main, "僵尸防线");
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		ActDetails details = Robolectric.buildActivity(ActDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView label = (TextView) details.findViewById(R.id.details_download_text);
		assertTrue(TestSupport.waitFor(() -> details.getSupportActionBar().getTabCount() == 2));
		assertEquals("下载", label.getText().toString());
		List<String> seen = new ArrayList<>();
		// Records each text the label takes, so states that pass quickly, such as 等待, can be
		// checked after the download ends.
		label.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});

		details.findViewById(R.id.details_download_btn).performClick();
		// One tap queues exactly one download item before any service runs.
		assertEquals(1, DownloadItem.downloadItems().size());
		runService();
		// step runs one task at a time and stops as soon as the label shows progress, so the next
		// tap lands while the download is still running.
		assertTrue(step(() -> label.getText().toString().startsWith("暂停(")));
		details.findViewById(R.id.details_download_btn).performClick();
		runService();
		assertTrue(TestSupport.waitFor(() -> label.getText().toString().equals("继续")));
		details.findViewById(R.id.details_download_btn).performClick();
		runService();
		assertTrue(TestSupport.waitFor(() -> label.getText().toString().equals("安装")));
		// The first recorded state must be 等待, and 继续 must have appeared during the pause.
		assertTrue(seen.toString(), seen.get(0).equals("等待") && seen.contains("继续"));
		// A report with resourceId 111 and operation 3 must have reached the server.
		assertTrue(StandInServer.reports().stream().anyMatch(r -> "111".equals(r.get("resourceId")) && "3".equals(r.get("operation"))));

		// the finished notification opens ActInstall; the home list row says 安装 too
		Notification done = notifications().getNotification(111);
		assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(ActInstall.class.getName(), tap.getComponent().getClassName());
		String apk = tap.getStringExtra("filePath");
		// The downloaded file must exceed 200 * 1024 = 204800 bytes; the path is the failure
		// message.
		assertTrue(apk, new File(apk).length() > 200 * 1024);
		assertTrue(TestSupport.texts(row).contains("安装"));

		// Once the label reads 安装, a tap hands the apk to the system installer with the
		// package-archive MIME type.
		details.findViewById(R.id.details_download_btn).performClick();
		Intent installer = shadowOf(details).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// After the simulated install, the label switches to 启动, and a tap launches the installed
		// package.
		installed("com.example.game.zombieline", 23, apk);
		assertTrue(TestSupport.waitFor(() -> label.getText().toString().equals("启动")));
		details.findViewById(R.id.details_download_btn).performClick();
		assertEquals("com.example.game.zombieline", shadowOf(details).getNextStartedActivity().getComponent().getPackageName());
	}

	// ---- job 9: home list → 下载 and the data-package picker → notification → download manager

	@Test
	public void downloadManager() {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> title(main, "僵尸防线") != null && title(main, "极速狂飙") != null));
		View zombie = row(main, "僵尸防线");
		View speed = row(main, "极速狂飙");
		// The first game downloads straight to 安装 from its list row.
		zombie.findViewById(R.id.d_button_button).performClick();
		runService();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(zombie).contains("安装")));

		// The second game needs a data package, so its row button reads 数据包 and opens a model
		// picker instead of starting a download.
		assertEquals("数据包", ((TextView) speed.findViewById(R.id.d_button_textView)).getText().toString());
		speed.findViewById(R.id.d_button_button).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择机型", shadowOf(picker).getTitle().toString());
		assertTrue(shadowOf(picker).getItems()[1].toString().startsWith("Mali("));
		shadowOf(picker).clickOnItem(1);
		// peekNextStartedService leaves the intent in the queue, so the following runService still
		// delivers it.
		assertTrue(shadowOf(app).peekNextStartedService().getStringExtra("url").endsWith("speedrush_mali.zpk"));
		runService();
		assertTrue(step(() -> TestSupport.texts(speed).contains("暂停")));
		// Keeps the running download's notification intent; the manager is opened from it later.
		Intent tap = shadowOf(notifications().getNotification(106).contentIntent).getSavedIntent();
		speed.findViewById(R.id.d_button_button).performClick();
		runService();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(speed).contains("继续")));

		ActDownloadManager manager = Robolectric.buildActivity(ActDownloadManager.class, tap).setup().get();
		TestSupport.settle(300);
		List<ActionSlideExpandableListView> lists = TestSupport.views(manager.getWindow().getDecorView(), ActionSlideExpandableListView.class);
		// Tab titles carry their row counts in parentheses.
		assertEquals("正在下载(2)", manager.getSupportActionBar().getTabAt(0).getText());
		assertEquals("历史下载(1)", manager.getSupportActionBar().getTabAt(1).getText());
		View paused = row(manager, "极速狂飙");
		assertTrue(TestSupport.texts(paused).containsAll(List.of("暂停", "继续")));
		// The finished download is the first row of the second list, the history tab.
		View done = lists.get(1).getChildAt(0);
		assertTrue(TestSupport.texts(done).containsAll(List.of("僵尸防线", "240.3 K", "安装")));

		// 正在下载: 继续 runs to 安装, which opens the .zpk in ActInstall
		paused.findViewById(R.id.d_button_button).performClick();
		runService();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(paused).contains("安装")));
		paused.findViewById(R.id.d_button_button).performClick();
		Intent install = shadowOf(manager).getNextStartedActivity();
		assertEquals(ActInstall.class.getName(), install.getComponent().getClassName());
		assertTrue(new File(install.getStringExtra("filePath")).getName().equals("com.example.game.speedrush_mali.zpk"));

		// details and share of a row; cancel removes files, row, notification and stored item
		paused.findViewById(R.id.buttonB).performClick();
		assertEquals(106, shadowOf(manager).getNextStartedActivity().getIntExtra("id", 0));
		paused.findViewById(R.id.buttonC).performClick();
		Intent share = shadowOf(manager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《极速狂飙》"));
		// buttonA cancels; the tab count drops at once, and runService then delivers the service
		// intent the cancel queued.
		paused.findViewById(R.id.buttonA).performClick();
		assertTrue(TestSupport.waitFor(() -> "正在下载(1)".equals(manager.getSupportActionBar().getTabAt(0).getText())));
		runService();
		TestSupport.settle(200);
		assertEquals(null, title(manager, "极速狂飙"));
		assertEquals(null, notifications().getNotification(106));
		assertEquals(null, ((MyApplication) app).getDownloadItemById(106));
		// Only the finished game's item may remain among the stored items, and the data-package
		// folder must be empty.
		assertEquals(1, DownloadItem.downloadItems().size() + DownloadItem.downloadedItems().size());
		assertTrue(new File(StorageUtils.getZpkDownloadDir()).list().length == 0);

		// 历史下载: details by package name; delete removes file and row, and the empty view shows
		done.findViewById(R.id.buttonB).performClick();
		assertEquals("com.example.game.zombieline", shadowOf(manager).getNextStartedActivity().getStringExtra("packageName"));
		done.findViewById(R.id.buttonA).performClick();
		// With the last history row deleted, the tab title loses its count and the empty view
		// shows.
		assertTrue(TestSupport.waitFor(() -> "历史下载".equals(manager.getSupportActionBar().getTabAt(1).getText())));
		assertTrue(TestSupport.texts(lists.get(1).getRootView()).contains("没有下载任务"));
		assertEquals(0, new File(StorageUtils.getApkDownloadDir()).list().length);
	}

	// ---- the rules the jobs rest on

	@Test
	public void mobileDataPrompt() {
		network(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network, every download tap first shows the prompt.
		ActDetails first = details(104);
		AlertDialog prompt = prompt(first);
		assertEquals("当前为2G/3G网络，确定要下载吗？", shadowOf(prompt).getMessage().toString());
		// Cancel starts no service.
		assertEquals("取消", click(prompt, AlertDialog.BUTTON_NEGATIVE));
		assertEquals(null, shadowOf(app).getNextStartedService());
		// Confirm starts the download for 104 but leaves the don't-ask-again flag unset.
		assertEquals("确定", click(prompt(first), AlertDialog.BUTTON_POSITIVE));
		assertEquals(104, shadowOf(app).getNextStartedService().getIntExtra("id", 0));
		assertFalse(Info.getBoolean(app, Info.KEY_NET_NOTIFY));

		// The neutral button starts the download for 105 and sets the flag, so later downloads
		// skip the prompt.
		assertEquals("不再提示", click(prompt(details(105)), AlertDialog.BUTTON_NEUTRAL));
		assertEquals(105, shadowOf(app).getNextStartedService().getIntExtra("id", 0));
		assertTrue(Info.getBoolean(app, Info.KEY_NET_NOTIFY));
	}

	@Test
	public void notificationsOff() {
		// With notifications closed, the finished download is announced by a toast only, and no
		// notification is posted at all.
		Info.putObject(app, Info.KEY_CLOSE_NOTIFY, true);
		finishedOnDetails(104);
		assertEquals("丛林奔跑 下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, notifications().size());
	}

	@Test
	public void rootInstallSaysWhetherItWorked() {
		// Turns on root install before the download runs, so the finished file goes to the silent
		// install path.
		Info.putObject(app, Info.KEY_OPEN_ROOT, true);
		finishedOnDetails(104);
		// this host has no root package manager, so the silent install fails and the notification says so
		assertTrue(TestSupport.waitFor(() -> "安装失败".equals(shadowOf(notifications().getNotification(104)).getContentText().toString())));
	}

	/** Issue 16: an app without a file path says so instead of failing; a bad path is refused. */
	@Test
	public void missingOrBadFilePath() {
		// A bare activity hosts the buttons, so no screen logic around them takes part.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListApp gone = new ListApp();
		gone.setId(1);
		// The first app has no file path; the second has an ftp url to a .txt file.
		ListApp bad = new ListApp();
		bad.setId(2);
		bad.setFilePath("ftp://cdn.gamecenter.example/apk/x.txt");
		for (ListApp listApp : List.of(gone, bad)) {
			listApp.setAppType("ANDROID_GAME");
			DownloadButton button = (DownloadButton) LayoutInflater.from(host).inflate(R.layout.item_list, null)
					.findViewById(R.id.app_list_download_button);
			// Each button is bound to its app at position 0 and tapped once.
			button.bindStatus(listApp, host, 0);
			button.findViewById(R.id.d_button_button).performClick();
		}
		// Both refusal messages must show under the host, and neither tap may start a service.
		assertTrue(TestSupport.texts(host).containsAll(List.of("该资源已经下架。", "非法文件，无法下载！")));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	/** Issue 16: another download's progress must not land in the shown app's details. */
	@Test
	public void detailsIgnoreOtherDownloads() {
		ActDetails details = details(104);
		// Sends progress for app 105 (61440 of 122880 bytes, 50%) while the screen shows app 104.
		app.sendBroadcast(new Intent(DownloadService.ACTION_BROADCAST).putExtra("type", 0).putExtra("id", 105)
				.putExtra("url", "http://cdn.gamecenter.example/apk/other.apk").putExtra("process_downed_size", "61440")
				.putExtra("process_total_size", "122880").putExtra("process_progress", "50").putExtra("process_speed", "1B/s"));
		TestSupport.settle(100);
		details.findViewById(R.id.details_download_btn).performClick();
		runService();
		TextView label = (TextView) details.findViewById(R.id.details_download_text);
		assertTrue(step(() -> label.getText().toString().startsWith("暂停(")));
		// The label must show its own download's progress from zero, not the other download's
		// figures.
		assertTrue(label.getText().toString(), label.getText().toString().startsWith("暂停(0/150"));
	}

	/** Issue 26: a double tap on 删除 removes only that row, in both tabs of the download manager. */
	@Test
	public void doubleTapOnDeleteRemovesOnlyThatRow() {
		String[] names = { "甲", "乙", "丙", "丁" };
		// Creates four stored items: the first two take status 3 and also go into the
		// application's in-progress map, the last two take status 5, which puts two rows in each
		// tab.
		for (int i = 0; i < 4; i++) {
			DownloadItem item = new DownloadItem();
			item.setId(201 + i);
			item.setShortName(names[i]);
			item.setPackageName("com.example.p" + i);
			item.setFilePath("http://cdn.gamecenter.example/apk/p" + i + ".apk");
			item.setAppStatus(i < 2 ? 3 : 5);
			item.save();
			if (i < 2) {
				((MyApplication) app).getDownloadItems().put(201 + i, item);
			}
		}
		ActDownloadManager manager = Robolectric.buildActivity(ActDownloadManager.class).setup().get();
		TestSupport.settle(300);
		// Taps 删除 twice in a row on one row of each tab, then lets the removal run.
		for (String name : List.of("甲", "丙")) {
			View delete = row(manager, name).findViewById(R.id.buttonA);
			delete.performClick();
			delete.performClick();
			TestSupport.settle(300);
		}
		// Each tab must have lost exactly one row: 2 - 1 = 1 in both.
		assertEquals("正在下载(1)", manager.getSupportActionBar().getTabAt(0).getText());
		assertEquals("历史下载(1)", manager.getSupportActionBar().getTabAt(1).getText());
		assertTrue(title(manager, "乙") != null && title(manager, "丁") != null);
	}

	// ---- helpers

	private static ActDetails details(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetails.class).putExtra("id", id);
		ActDetails details = Robolectric.buildActivity(ActDetails.class, intent).setup().get();
		// Waits only for the two tabs, with no extra settle.
		assertTrue(TestSupport.waitFor(() -> details.getSupportActionBar().getTabCount() == 2));
		return details;
	}

	private static AlertDialog prompt(ActDetails details) {
		details.findViewById(R.id.details_download_btn).performClick();
		// Returns whatever dialog showed last, so the caller must expect the tap to raise a
		// prompt.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button and lets its message run; returns the button's text. */
	private static String click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the message the button posted, so its effect has happened
		// before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getButton(which).getText().toString();
	}

	/** A download on the details page, run to its end with the download manager open beneath. */
	private void finishedOnDetails(int id) {
		// Opened first and left in place; the returned controller is not kept.
		Robolectric.buildActivity(ActDownloadManager.class).setup();
		ActDetails details = details(id);
		details.findViewById(R.id.details_download_btn).performClick();
		runService();
		// Waits until the details label reads 安装, i.e. the download has finished.
		assertTrue(TestSupport.waitFor(() -> "安装".equals(((TextView) details.findViewById(R.id.details_download_text)).getText().toString())));
	}

	/** The list row that shows this app's name. */
	private static View row(Activity activity, String name) {
		View row = title(activity, name);
		// Climbs from the title to the ListView's direct child, so the title must exist; callers
		// wait for it first.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** The host part: the system installed the package and sends PACKAGE_ADDED. */
	private void installed(String pkg, int versionCode, String apk) {
		// Registers the package with its version and apk path in the package manager.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.publicSourceDir = apk;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Adds a launcher activity, so the launch intent for the package resolves when 启动 is
		// tapped.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Calls each PACKAGE_ADDED receiver declared in the manifest directly, by creating it from
		// its class name; any reflection failure fails the test.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			try {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The host part of startService: hands the app's download-service intents to the service. */
	private void runService() {
		Intent intent;
		// Drains every queued service start, including starts queued while earlier ones are
		// handled; intents with other actions are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("com.solnevio.gamecenter.services.IDownloadService".equals(intent.getAction())) {
				if (service == null) {
					service = Robolectric.buildService(DownloadService.class).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	/** Runs the main looper one task at a time until the condition holds (a state the user can still click). */
	private static boolean step(BooleanSupplier condition) {
		// Gives up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Runs one pending task; when the looper is idle, it sleeps 5 ms so background threads
			// can post more work.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// An interrupt counts as a failure.
					return false;
				}
			}
		}
		return true;
	}

	private void network(int type) {
		// Reports a connected network of the given type as the active one.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static TextView title(Activity activity, String text) {
		for (TextView view : TestSupport.views(activity.getWindow().getDecorView(), TextView.class)) {
			// Matches only list-title views whose text is exactly the name.
			if (view.getId() == R.id.app_list_title_textView && text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

}
