/*
 * Exercises the app manager, package-event handling and self-update under Robolectric against the
 * local test server. The install helper registers packages with the shadow package manager, and
 * deliver hands a package event straight to the one manifest receiver that resolves it, then lets
 * the main looper run. Two shadows replace parts of DownloadManager. Downloads answers queries
 * with each request's destination as its local file, and Request lets a download target a folder
 * it creates under the public external directory. Results are read back through Info preferences,
 * started intents, the posted notification and the texts on screen.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActMain;
import com.solnevio.gamecenter.activity.ActManager;
import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.activity.ActSetting;
import com.solnevio.gamecenter.activity.ActUpdate;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragInstalled;
import com.solnevio.gamecenter.fragment.FragUpdate;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.service.CheckUpdateService;
import com.solnevio.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the app manager with its package events and notification; self-update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ManagerTest.Downloads.class, ManagerTest.Request.class })
public class ManagerTest {
	// Set before each test, cast so the tests can reach the app's own installed list.
	private MyApplication app;

	@Before
	public void setUp() {
		// Every test may reach the server, directly or through screens and services.
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Job 10: the notification opens the updates tab; installed apps open details, uninstall; events refresh both tabs. */
	@Test
	public void managerListsAppsAndUpdatesAndFollowsPackageEvents() throws Exception {
		// Of these three, the server offers newer versions for only two: 1.0.0->1.2.0 and
		// 3.0->3.1, as asserted below.
		install("com.example.game.starvoyage", 10, "1.0.0", "星海远征");
		install("com.example.game.junglerun", 30, "3.0", "丛林奔跑");
		install("com.example.game.dragonknight", 21, "2.0.1", "龙骑士传说");
		Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup();
		// Starting ActMain runs the update check, which stores the number of available updates
		// under update_count.
		assertTrue(TestSupport.waitFor(() -> Info.getInt(app, "update_count") == 2));
		install("com.example.soft.ledger", 1, "1.0", "记账本");
		// The notification with id 0x123 is read after this event and carries the count of 2.
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.soft.ledger");
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(notes).getNotification(0x123);
		assertEquals("共有2款应用可以更新了。", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's content intent opens ActManager on page index 1, the updates tab.
		ActManager manager = Robolectric.buildActivity(ActManager.class, shadowOf(note.contentIntent).getSavedIntent()).setup().get();
		assertEquals(1, ((ViewPager) manager.findViewById(R.id.main_container)).getCurrentItem());
		// The installed count is one more than the four packages added here, because the package
		// manager already holds one entry; the same offset gives 已安装(2) after a single install
		// elsewhere.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(manager).containsAll(List.of("已安装(5)", "有升级(2)"))));
		assertTrue(TestSupport.texts(manager).containsAll(List.of("版本：1.0.0->1.2.0", "版本：3.0->3.1", "更新")));

		// row only searches the list rows currently shown on the installed tab.
		View row = row(manager, "星海远征");
		// The toggle expands the row so its action buttons can be clicked.
		row.findViewById(R.id.expandable_toggle_button).performClick();
		row.findViewById(R.id.buttonA).performClick();
		Intent details = shadowOf(manager).getNextStartedActivity();
		assertEquals(ActDetails.class.getName(), details.getComponent().getClassName());
		// The details screen receives the package through the packageName extra.
		assertEquals("com.example.game.starvoyage", details.getStringExtra("packageName"));
		// The row is toggled again before the second button is used.
		row.findViewById(R.id.expandable_toggle_button).performClick();
		row.findViewById(R.id.buttonB).performClick();
		Intent uninstall = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// Uninstalling goes through the system: ACTION_DELETE with a package: uri.
		assertEquals("package:com.example.game.starvoyage", uninstall.getDataString());

		// The package is removed from the package manager before the event, as happens on a
		// device.
		shadowOf(app.getPackageManager()).deletePackage("com.example.game.starvoyage");
		deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.starvoyage");
		// Both tabs must refresh: one app fewer installed, and its update no longer offered.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(manager).containsAll(List.of("已安装(4)", "有升级(1)"))));
		assertFalse(TestSupport.texts(manager).contains("星海远征"));
		// The app's own installed list drops the package too.
		assertFalse(Installed.haveItem("com.example.game.starvoyage"));
	}

	/** Job 11: ActMain starts the check, the service opens the dialog, 立即更新 downloads, completion installs. */
	@Test
	public void selfUpdateDownloadsAndInstalls() throws Exception {
		// The update file is downloaded to external storage, so that storage must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActMain main = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup().get();
		Intent check;
		// ActMain may start several services, so entries are skipped until the one for
		// CheckUpdateService appears.
		do {
			check = shadowOf(app).getNextStartedService();
		} while (!CheckUpdateService.class.getName().equals(check.getComponent() == null ? null : check.getComponent().getClassName()));
		// Robolectric only records started services, so the service is built and run by hand with
		// the recorded intent.
		Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);
		Intent[] dialog = new Intent[1];
		// A one-element array lets the lambda hand back the intent it took from the queue.
		assertTrue(TestSupport.waitFor(() -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null));
		ActUpdate update = Robolectric.buildActivity(ActUpdate.class, dialog[0]).setup().get();
		// The dialog shows the release time and size of the offered update.
		assertTrue(TestSupport.texts(update).containsAll(List.of("2013-07-01 10:00:00", "140.3 K")));

		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The existing comment explains the id this call uses up; its id is never used again.
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://cdn.gamecenter.example/none"))); // Android's ids start at 1
		// A second, unrelated download, whose completion must not trigger an install.
		long other = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://cdn.gamecenter.example/other.apk"))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "other.apk"));
		update.findViewById(R.id.dialog_ok_button).performClick();
		assertTrue(update.isFinishing());
		// Pressing 立即更新 enqueues the download and stores its id under update_id.
		long id = Info.getLong(app, "update_id");
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
		File apk = new File(request.getDestination().getPath());
		assertTrue(apk.getPath().endsWith("/solnevio/gamecenter/update/pjgamecenter_2.apk"));
		// The served file is copied to the request's destination, doing the download's work by
		// hand.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath());
		}
		// A completion for the other id must be ignored.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
		// After 100 ms, still nothing has been started.
		TestSupport.settle(100);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The completion for the stored id starts the installer.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Intent[] install = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The installer gets the file the Downloads shadow reports as the local file for that id.
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The stored id is cleared to 0 once the install is handed on.
		assertEquals(0, Info.getLong(app, "update_id"));
	}

	/** Screens paused and resumed (one of each broadcast base) pass each package event on once. */
	@Test
	public void resumedScreensPassEachEventOnce() throws Exception {
		ActivityController<ActManager> manager = Robolectric.buildActivity(ActManager.class, new Intent(app, ActManager.class)).setup();
		ActivityController<ActSearch> search = Robolectric.buildActivity(ActSearch.class, new Intent(app, ActSearch.class)).setup();
		// Each screen goes through pause and resume once before the event is sent.
		manager.pause().resume();
		search.pause().resume();
		int[] passed = new int[1];
		Handler child = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				passed[0]++;
			}
		};
		// Both screens forward package events to the same child handler.
		manager.get().registerBroadcast(child);
		search.get().registerBroadcast(child);
		deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.candypop");
		// One event through two screens must give exactly 2 messages, one per screen. A
		// registration left over from pause and resume would raise the count.
		assertEquals(2, passed[0]);
	}

	/** The installed table is read back for five hours after a scan; after that the package manager is scanned anew. */
	@Test
	public void installedTableIsReusedForFiveHours() throws Exception {
		install("com.example.game.candypop", 15, "1.5", "糖果消消乐");
		ActManager first = Robolectric.buildActivity(ActManager.class, new Intent(app, ActManager.class)).setup().get();
		// The first screen scans the package manager and stores the table: the one earlier entry
		// plus candypop.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(first).containsAll(List.of("已安装(2)", "糖果消消乐"))));
		install("com.example.soft.whisper", 13, "1.3", "微语");
		// whisper is installed after the scan, so a screen reading the stored table still shows 2.
		ActManager second = Robolectric.buildActivity(ActManager.class, new Intent(app, ActManager.class)).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(second).containsAll(List.of("已安装(2)", "糖果消消乐"))));
		// The scan time is set 1000 ms past the expiry period, so the stored table counts as
		// stale.
		Info.putObject(app, Info.SHARE_KEY_INIT_INSTALLED_EXPIRED,
				System.currentTimeMillis() - Info.SHARE_KEY_INIT_INSTALLED_EXPIRED_TIME - 1000);
		ActManager third = Robolectric.buildActivity(ActManager.class, new Intent(app, ActManager.class)).setup().get();
		// The third screen scans anew and finds whisper: 3 entries.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(third).containsAll(List.of("已安装(3)", "微语"))));
	}

	/** An installed update goes into the app's list, so the count asked again drops. */
	@Test
	public void installedUpdateLowersTheCount() throws Exception {
		install("com.example.game.junglerun", 30, "3.0", "丛林奔跑");
		Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup();
		// Only junglerun is outdated, so the count starts at 1.
		assertTrue(TestSupport.waitFor(() -> Info.getInt(app, "update_count") == 1));
		// Reinstalling at versionCode 31 (3.1) stands for installing the update.
		install("com.example.game.junglerun", 31, "3.1", "丛林奔跑");
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.game.junglerun");
		// The added event refreshes the app's list, and the count asked again drops to 0.
		assertTrue(TestSupport.waitFor(() -> Info.getInt(app, "update_count") == 0));
	}

	/** Only a newer versionCode is offered; else the settings check says 已经是最新版啦！ or, failing twice, 检查失败. */
	@Test
	public void updateCheckFollowsTheAnswer() throws Exception {
		ActSetting setting = Robolectric.buildActivity(ActSetting.class, new Intent(app, ActSetting.class)).setup().get();
		setting.findViewById(R.id.setting_check_update).performClick();
		// The settings button starts ActUpdate. The same intent is reused below for each case.
		Intent check = shadowOf(setting).getNextStartedActivity();
		ActUpdate newer = Robolectric.buildActivity(ActUpdate.class, check).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(newer).contains("2013-07-01 10:00:00")));
		// The server answers with a newer version, so the dialog stays open.
		assertFalse(newer.isFinishing());

		// Raising the app's own versionCode to 2 makes the server's answer no longer newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		ServiceController<CheckUpdateService> service = Robolectric.buildService(CheckUpdateService.class,
				new Intent(app, CheckUpdateService.class)).create().startCommand(0, 1);
		// With nothing newer, the service stops itself and opens no dialog.
		assertTrue(TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		assertNull(shadowOf(app).getNextStartedActivity());
		ActUpdate upToDate = Robolectric.buildActivity(ActUpdate.class, check).setup().get();
		// The dialog closes itself and tells the user the app is up to date.
		assertTrue(TestSupport.waitFor(upToDate::isFinishing));
		assertEquals("已经是最新版啦！", ShadowToast.getTextOfLatestToast());

		// Both request paths are failed, so the two attempts the check makes both fail.
		StandInServer.failNext("selfUpdate.html");
		StandInServer.failNext("/tools/selfUpdate.html");
		ActUpdate failed = Robolectric.buildActivity(ActUpdate.class, check).setup().get();
		assertTrue(TestSupport.waitFor(failed::isFinishing));
		assertEquals("检查失败，请稍后重试", ShadowToast.getTextOfLatestToast());

		// Resetting toasts means the next assertion cannot pass on the toast just checked.
		ShadowToast.reset();
		// A reply that is an error page is treated like a failed request.
		StandInServer.errorPageNext("selfUpdate.html");
		ActUpdate errorPage = Robolectric.buildActivity(ActUpdate.class, check).setup().get();
		assertTrue(TestSupport.waitFor(errorPage::isFinishing));
		assertEquals("检查失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** Issue 25: the updates list, restored after a rotation, asks again. */
	@Test
	public void updatesListLoadsAgainAfterRecreate() throws Exception {
		install("com.example.game.junglerun", 30, "3.0", "丛林奔跑");
		// The app's installed list is set directly, so the fragment has a package to check without
		// a scan.
		app.setInstalled(Installed.getSimpleInstalled(app));
		Bundle params = new Bundle();
		// The request asks for result=list, the form the updates list reads.
		params.putString("result", "list");
		Bundle args = new Bundle();
		args.putString("url", "http://market.api.gamecenter.example/app/checkUpdate.html");
		args.putBundle("params", params);
		// A plain host activity isolates the fragment from ActManager.
		ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragUpdate.newInstance(args)).commit();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(host.get()).contains("版本：3.0->3.1")));
		// recreate rebuilds the activity, and the fragment is restored from saved state rather
		// than made by newInstance. It must then load the list again.
		host.recreate();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(host.get()).contains("版本：3.0->3.1")));
	}

	private static View row(FragmentActivity activity, String title) {
		ListView list = ((FragInstalled) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_container + ":0")).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
		// A title that is not among the shown rows fails the test.
		throw new AssertionError(title + " not shown");
	}

	/** What installing leaves on a device: the package's info, label and apk file. */
	private void install(String name, int versionCode, String versionName, String label) throws Exception {
		// The PackageInfo carries the package name, version and label that the manager screens
		// display.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.versionCode = versionCode;
		pkg.versionName = versionName;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.nonLocalizedLabel = label;
		// Each package gets a real 2048-byte file in the cache folder, and its source paths point
		// to it.
		File apk = new File(app.getCacheDir(), name + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[2048]);
		}
		pkg.applicationInfo.sourceDir = pkg.applicationInfo.publicSourceDir = apk.getPath();
		// After this call, the package manager lists the package as if it were installed.
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	/**
	 * Android hands a package event to the receivers that the manifest declares for it; Robolectric
	 * registers them by action alone, so an event carrying its package: uri would reach none.
	 */
	private void deliver(String action, String packageName) throws Exception {
		// The package: uri is what a device's event carries.
		Intent event = new Intent(action, Uri.parse("package:" + packageName));
		// Resolving through the package manager finds the receiver declared for this action.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(event, 0);
		// Exactly one receiver must answer each package event.
		assertEquals(1, receivers.size());
		for (ResolveInfo r : receivers) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, event);
		}
		// Receivers may post work to the main looper, and 200 ms lets it run.
		TestSupport.settle(200);
	}

	/** DownloadManager as on a device: a finished download's local file is where its request put it. */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// The cursor has only the local file name column, one row per id asked, in the query's
			// order.
			MatrixCursor found = new MatrixCursor(new String[] { DownloadManager.COLUMN_LOCAL_FILENAME });
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				// Each id's row holds the destination path of its recorded request.
				found.addRow(new Object[] { shadowOf(getRequest(id)).getDestination().getPath() });
			}
			return found;
		}
	}

	/** Android before 10 (the manifest targets 17) lets a download go to any folder of the SD card, not only the standard ones. */
	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request real;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			// The folder is created first, so a download can target it even if it did not exist
			// yet.
			dir.mkdirs();
			// The destination is recorded as the public directory plus subPath.
			setDestinationFromBase(dir, subPath);
			// Returning the real Request keeps builder calls chainable, as on a device.
			return real;
		}
	}
}
