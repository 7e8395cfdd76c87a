/*
 * Robolectric tests for the settings, about, feedback, game-tools, scan and forum screens. Each
 * test builds a screen with Robolectric and drives it by clicking its views. It then checks what
 * that left behind: values stored through Info, the latest toast, the next started intent, or the
 * requests StandInServer recorded. Server answers arrive on the main looper, so checks that follow
 * a click go through TestSupport.waitFor or settle instead of asserting at once. Tests that need
 * an account call logIn before building the activity, because the screens read those keys during
 * setup.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.zxing.CaptureActivity;
import com.solnevio.gamecenter.activity.ActAbout;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActFeedBack;
import com.solnevio.gamecenter.activity.ActGameTools;
import com.solnevio.gamecenter.activity.ActSetting;
import com.solnevio.gamecenter.activity.ActUpdate;
import com.solnevio.gamecenter.activity.ActWebView;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.standin.StandInServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 15 to 19: settings and about, feedback, game tools, the forum page, scan. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Runs before every test, so each screen's requests reach the local StandInServer.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	/**
	 * Writes the four account keys through the application context. It must run before the
	 * activity is built: without these keys the feedback screen finishes during setup, as
	 * feedbackClosesWhenLoggedOut checks.
	 */
	private static void logIn() {
		Info.putObject(RuntimeEnvironment.getApplication(), "username", "xiaoming");
		Info.putObject(RuntimeEnvironment.getApplication(), "password", "secret");
		Info.putObject(RuntimeEnvironment.getApplication(), "uid", "10001");
		Info.putObject(RuntimeEnvironment.getApplication(), "pjuuid", "880001");
	}

	// ---- job 15: settings and about

	@Test
	public void settingsStoreTogglesClearCacheAndOpenUpdateAndAbout() throws Exception {
		// setup() runs create, start and resume, so the toggles already show the stored
		// preferences when they are read.
		ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
		ToggleButton notify = (ToggleButton) setting.findViewById(R.id.setting_notification);
		ToggleButton net = (ToggleButton) setting.findViewById(R.id.setting_net);
		// On an empty preference store both toggles start checked.
		assertTrue(notify.isChecked() && net.isChecked());
		notify.performClick();
		net.performClick();
		// The stored flags hold the opposite of the toggle: turning a toggle off stores true under
		// KEY_CLOSE_NOTIFY and KEY_NET_NOTIFY.
		assertTrue(Info.getBoolean(setting, Info.KEY_CLOSE_NOTIFY) && Info.getBoolean(setting, Info.KEY_NET_NOTIFY));
		// A second, fresh instance reads the same preferences, so this proves the state is
		// persisted rather than kept in the first activity's views.
		ActSetting again = Robolectric.buildActivity(ActSetting.class).setup().get();
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_notification)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_net)).isChecked());

		// The file sits in a subdirectory of the cache dir, so the clear action must remove nested
		// files and not only top-level ones.
		File cached = new File(setting.getCacheDir(), "img/cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.setting_clear_cache).performClick();
		// The clear-done toast shows only after the work ends, so the test waits for it before
		// checking the file.
		assertTrue(TestSupport.waitFor(() -> "清除完毕！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(cached.exists());

		setting.findViewById(R.id.setting_check_update).performClick();
		Intent update = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActUpdate.class.getName(), update.getComponent().getClassName());
		// getIntExtra falls back to 0, so an update intent without the come extra fails this
		// check.
		assertEquals(1, update.getIntExtra("come", 0));
		setting.findViewById(R.id.setting_about).performClick();
		// The about screen is built from the started intent, so it sees the same extras the
		// settings screen sent.
		ActAbout about = Robolectric.buildActivity(ActAbout.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		// containsAll ignores order; the message argument prints every text found if the check
		// fails.
		assertTrue(TestSupport.texts(about).toString(), TestSupport.texts(about).containsAll(Arrays.asList(setting.getString(R.string.app_name), "版本：1.0")));
	}

	/** The root toggle stays on only when root is given; which branch runs depends on this machine's su. */
	@Test
	public void rootToggleKeepsOnlyAGivenRoot() {
		// The outcome depends on whether this machine's su grants root, so the test only checks
		// that the three results agree.
		ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
		ToggleButton root = (ToggleButton) setting.findViewById(R.id.setting_root);
		root.performClick();
		// The root attempt runs behind a dialog; the dialog closing marks that the attempt has
		// finished.
		assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		boolean given = root.isChecked();
		assertEquals(given, Info.getBoolean(setting, Info.KEY_OPEN_ROOT));
		// A granted root shows no toast (the latest toast stays null); a refused root shows the
		// failure toast and leaves the toggle off.
		assertEquals(given ? null : "获取root失败", ShadowToast.getTextOfLatestToast());
	}

	// ---- job 16: feedback

	@Test
	public void feedbackRefusesEmptyPostsTextAndClearsTheBox() {
		logIn();
		ActFeedBack feedback = Robolectric.buildActivity(ActFeedBack.class).setup().get();
		EditText box = (EditText) feedback.findViewById(R.id.act_feedback_edittext);
		// The report count is taken before the empty click so the test can show that click sent
		// nothing.
		int before = StandInServer.reports().size();
		feedback.findViewById(R.id.act_feedback_btn).performClick();
		// No event signals that nothing happened, so a fixed 500 ms wait gives any request time to
		// reach the server.
		TestSupport.settle(500);
		assertEquals(before, StandInServer.reports().size());

		box.setText("下载到一半会停");
		feedback.findViewById(R.id.act_feedback_btn).performClick();
		// The box is emptied only after a successful answer, so its length reaching 0 marks the
		// end of the round trip.
		assertTrue(TestSupport.waitFor(() -> box.length() == 0));
		assertEquals(feedback.getString(R.string.feedback_commit_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> reports = StandInServer.reports();
		// The newest recorded report is the one this click sent; earlier entries may come from
		// other tests.
		Map<String, String> sent = reports.get(reports.size() - 1);
		assertEquals("/tools/report.html", sent.get("path"));
		assertEquals("下载到一半会停", sent.get("content"));
		// The user name comes from the keys written by logIn.
		assertEquals("xiaoming", sent.get("userName"));
		assertEquals("pjGameMarket", sent.get("productCode"));
	}

	@Test
	public void feedbackFailureKeepsTheText() {
		logIn();
		ActFeedBack feedback = Robolectric.buildActivity(ActFeedBack.class).setup().get();
		EditText box = (EditText) feedback.findViewById(R.id.act_feedback_edittext);
		box.setText("闪退");
		// failNext makes the next request whose path matches report.html fail. The screen then
		// takes its error path: it shows the network-error toast and keeps the typed text.
		StandInServer.failNext("report.html");
		feedback.findViewById(R.id.act_feedback_btn).performClick();
		String error = feedback.getString(R.string.net_work_error);
		assertTrue(TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("闪退", box.getText().toString());
	}

	@Test
	public void feedbackClosesWhenLoggedOut() {
		// No logIn here, so setup() alone leaves the activity finishing.
		assertTrue(Robolectric.buildActivity(ActFeedBack.class).setup().get().isFinishing());
	}

	// ---- job 17: game tools; job 19: scan from the action bar

	@Test
	public void gameToolsOpenTheToolOrItsDetailsAndScanSaysNoScanner() {
		// Registers another package's launcher activity with the shadow package manager. The
		// installer tool button resolves its launch intent through the package manager. That
		// lookup succeeds only when the package, the activity and its MAIN/LAUNCHER filter are all
		// registered.
		ComponentName launcher = new ComponentName("com.solnevio.installer", "com.solnevio.installer.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = launcher.getPackageName();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = launcher.getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);

		ActGameTools tools = Robolectric.buildActivity(ActGameTools.class).setup().get();
		tools.findViewById(R.id.act_tool_btn_installer).performClick();
		assertEquals(launcher, shadowOf(tools).getNextStartedActivity().getComponent());
		// This tool's package is not registered, so the button opens the details screen with the
		// package name as an extra.
		tools.findViewById(R.id.act_tool_btn_youxia).performClick();
		Intent details = shadowOf(tools).getNextStartedActivity();
		assertEquals(ActDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("com.solnevio.youxia", details.getStringExtra("packageName"));

		// The scan action starts CaptureActivity. Building it from that intent shows it finishing
		// at once with the no-scanner toast.
		shadowOf(tools).clickMenuItem(R.id.action_scan);
		Intent scan = shadowOf(tools).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertTrue(scanner.isFinishing());
		assertEquals("此处没有可用的扫码功能", ShadowToast.getTextOfLatestToast());
	}

	// ---- job 18: the forum page

	@Test
	public void forumPageLoadsHomeAndFollowsItsState() {
		ActWebView page = Robolectric.buildActivity(ActWebView.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.bbs_webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://bbs.gamecenter.example", shadow.getLastLoadedUrl()); // loaded on the main thread, at once
		// The progress bar stays visible until progress reports complete.
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_refresh_progressBar).getVisibility());
		// At 40 the back button stays disabled. At 100 it becomes enabled and the refresh button
		// appears.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertFalse(page.findViewById(R.id.web_prev_button).isEnabled());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(page.findViewById(R.id.web_prev_button).isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_refresh_button).getVisibility());

		String link = "http://bbs.gamecenter.example/forum-2-1.html";
		// Returning true means the client loads the link itself in the same WebView;
		// getLastLoadedUrl confirms it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		page.findViewById(R.id.web_refresh_button).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		page.findViewById(R.id.web_prev_button).performClick();
		// The shadow reports that the WebView cannot go back until setCanGoBack(true), so the
		// first back click calls no goBack.
		assertEquals(0, shadow.getGoBackInvocations());
		shadow.setCanGoBack(true);
		page.findViewById(R.id.web_prev_button).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// The home button loads the home address again.
		page.findViewById(R.id.web_home_button).performClick();
		assertEquals("http://bbs.gamecenter.example", shadow.getLastLoadedUrl());
	}

	@Test
	public void forumPageLogsTheStoredAccountIn() {
		logIn();
		// Overwrites the stored password with one holding characters that need escaping in a query
		// string.
		Info.putObject(RuntimeEnvironment.getApplication(), "password", "se&cret #1");
		ActWebView page = Robolectric.buildActivity(ActWebView.class).setup().get();
		ShadowWebView shadow = shadowOf((WebView) page.findViewById(R.id.bbs_webView));
		// The password's ampersand, space and hash arrive percent-encoded as %26, %20 and %23, so
		// they cannot split or cut the query.
		assertEquals("https://user.api.gamecenter.example/mobile.php?action=login&username=xiaoming&password=se%26cret%20%231", shadow.getLastLoadedUrl());
	}
}
