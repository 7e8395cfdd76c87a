/*
 * Tests the SDK's login, register, real-name, recommend, third-party and after-login features
 * against the server's sign-in answers. Each test uses a bare Activity as the game and opens the
 * login dialog through open. It drives the dialog with type and click, then reads listener
 * callbacks through result, which waits for the oldest one and removes it so each callback is
 * checked once, in order. setUp starts every test in real-name mode 0 with password remembering
 * on. tearDown clears the mode property that some tests change. newName gives each test accounts
 * of its own on the server.
 */
package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.TestSupport;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.CertificationDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.standin.SdkSignIn;
import com.solnevio.standin.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24-28: a game's Activity calls PJSDK.login; the sign-in stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	/**
	 * Hosts the dialogs; the H5 pages the SDK starts are read from its shadow's started intents.
	 */
	private Activity game;
	/**
	 * Callbacks in arrival order: a UserBean, the string failure, or the string cancel.
	 */
	private final List<Object> results = new ArrayList<>();
	private final LoginListener listener = new LoginListener() {
		public void onSuccess(UserBean user) {
			results.add(user);
		}

		public void onFailure() {
			results.add("failure");
		}

		public void onCancel() {
			results.add("cancel");
		}
	};

	@Before
	public void setUp() {
		StandInServer.start();
		// Every test begins in mode 0; the real-name tests switch to 1 or 2 themselves.
		System.setProperty(SdkSignIn.REAL_NAME_MODE, "0");
		// With remembering on, a login keeps the account's token for later history logins.
		Consts.IS_REMEMBER_PASSWORD = true;
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(SdkSignIn.REAL_NAME_MODE);
	}

	@Test
	public void job24_loginRemembersTokenForHistoryLogin() {
		String name = newName();
		register(name);
		Dialog d = open();
		// After registering, the login dialog opens with the new name already filled in.
		assertEquals(name, text(d, R.id.pj_main_login_username));
		type(d, R.id.pj_main_login_username, "");
		click(d, R.id.pj_main_login_expand);
		ListView history = (ListView) d.findViewById(R.id.pj_main_login_userlist);
		assertEquals(View.VISIBLE, history.getVisibility());
		// Choosing history item 0 fills in the name and a fixed placeholder password, not the real
		// one; the entry click then logs in with the stored token.
		history.performItemClick(null, 0, 0);
		assertEquals(name, text(d, R.id.pj_main_login_username));
		assertEquals("PJSDKPWD", text(d, R.id.pj_main_login_password));
		click(d, R.id.pj_main_login_entry);
		assertEquals(name, ((UserBean) result()).getUserName());

		// Closing the dialog from its title reports cancel.
		click(open(), R.id.pj_main_title_close);
		assertEquals("cancel", result());
	}

	@Test
	public void loginWithoutRememberKeepsNoToken() {
		String name = newName();
		register(name);
		Dialog d = open();
		type(d, R.id.pj_main_login_password, "abc123");
		// Remembering starts on, so this click turns it off. The next dialog then opens with an
		// empty password.
		click(d, R.id.pj_main_login_remember);
		click(d, R.id.pj_main_login_entry);
		assertEquals(name, ((UserBean) result()).getUserName());
		assertEquals("", text(open(), R.id.pj_main_login_password));
	}

	@Test
	public void failedLoginClearsPasswordAndTellsListener() {
		Dialog d = open();
		// Checks run in order: an empty name is refused first, then an empty password, and neither
		// sends a request.
		click(d, R.id.pj_main_login_entry);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// A fresh, unregistered name, so the server refuses the login.
		type(d, R.id.pj_main_login_username, newName());
		click(d, R.id.pj_main_login_entry);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(d, R.id.pj_main_login_password, "wrong1");
		click(d, R.id.pj_main_login_entry);
		assertEquals("failure", result());
		// After the refusal the password box is cleared and the listener receives failure.
		assertEquals("", text(d, R.id.pj_main_login_password));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job25_registerAndQuickRegisterSendsAccountToPhone() {
		String name = newName();
		assertEquals(name, register(name).getUserName());

		Dialog d = open();
		click(d, R.id.pj_main_title_regist);
		// One-key register reports a guest with an empty password, while the success dialog shows
		// a generated password.
		click(d, R.id.pj_main_regist_onekey);
		UserBean guest = (UserBean) result();
		QuickRegisterSuccessDialog created = shown(QuickRegisterSuccessDialog.class);
		assertEquals(guest.getUserName(), text(created, R.id.pj_quick_regist_username));
		assertEquals("", guest.getPassword());
		assertFalse(text(created, R.id.pj_quick_regist_password).isEmpty());
		// A 10-digit phone number is refused locally; the 11-digit one is sent, and the test waits
		// for the server's sent toast.
		type(created, R.id.pj_quick_regist_phone, "1380000123");
		click(created, R.id.pj_quick_regist_send);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(created, R.id.pj_quick_regist_phone, "13800001234");
		click(created, R.id.pj_quick_regist_send);
		idleUntil(() -> "账号信息已发送您的手机，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerTabRules() {
		Dialog d = open();
		// Each row holds username, password, repeat password and the expected toast. The rows
		// cover a 5-character name, a name with a space, a 5-character password, an underscore in
		// the password, and a mismatched repeat. The name in c[0] labels a failing row.
		String[][] cases = { { "abc12", "abc123", "abc123", "请输入6-15位用户名" },
				{ "abc 123", "abc123", "abc123", "账号包含不合法字符" }, { "abc123", "abc12", "abc12", "请输入6-30位密码" },
				{ "abc123", "abc_123", "abc_123", "密码不能包含特殊字符" }, { "abc123", "abc123", "abc124", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(d, R.id.pj_main_regist_username, c[0]);
			type(d, R.id.pj_main_regist_password, c[1]);
			type(d, R.id.pj_main_regist_repassword, c[2]);
			click(d, R.id.pj_main_regist_entry);
			assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
		}
		// After the loop only the repeat field is wrong, so setting it makes every field valid.
		// The agreement box, unchecked by the click below, then becomes the only reason both
		// register buttons refuse.
		type(d, R.id.pj_main_regist_repassword, "abc123");
		click(d, R.id.pj_main_regist_agreement);
		click(d, R.id.pj_main_regist_entry);
		assertEquals("必须接受用户协议", ShadowToast.getTextOfLatestToast());
		click(d, R.id.pj_main_regist_onekey);
		assertEquals("必须接受用户协议", ShadowToast.getTextOfLatestToast());
		// Idles once to let any answer arrive; no callback may have fired, because nothing was
		// sent.
		idle();
		assertTrue(results.isEmpty());
	}

	@Test
	public void job26_realNameOptionalAndMandatory() {
		// Mode 1 shows a closable check, and closing it still delivers the user.
		System.setProperty(SdkSignIn.REAL_NAME_MODE, "1");
		submitRegister(newName());
		click(shown(CertificationDialog.class), R.id.pj_dialog_certificate_close);
		assertTrue(result() instanceof UserBean);

		// Mode 2 hides the close button. Commit checks the name first, then the ID number, and a
		// valid pair delivers the user.
		System.setProperty(SdkSignIn.REAL_NAME_MODE, "2");
		String name = newName();
		submitRegister(name);
		CertificationDialog check = shown(CertificationDialog.class);
		assertEquals(View.INVISIBLE, check.findViewById(R.id.pj_dialog_certificate_close).getVisibility());
		click(check, R.id.pj_dialog_certificate_commit);
		assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
		type(check, R.id.pj_dialog_certificate_name, "张三");
		click(check, R.id.pj_dialog_certificate_commit);
		assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
		type(check, R.id.pj_dialog_certificate_id, "11010119900101123X");
		click(check, R.id.pj_dialog_certificate_commit);
		assertEquals(name, ((UserBean) result()).getUserName());
		// the account has passed: its next (token) login asks no more
		click(open(), R.id.pj_main_login_entry);
		assertEquals(name, ((UserBean) result()).getUserName());
		assertNull(showing(CertificationDialog.class));
	}

	@Test
	public void mandatoryRealNameFailures() {
		System.setProperty(SdkSignIn.REAL_NAME_MODE, "2");
		submitRegister(newName());
		CertificationDialog check = shown(CertificationDialog.class);
		type(check, R.id.pj_dialog_certificate_name, "张三");
		// A 3-character ID number ends in failure with the format toast.
		type(check, R.id.pj_dialog_certificate_id, "123");
		click(check, R.id.pj_dialog_certificate_commit);
		assertEquals("failure", result());
		assertEquals("证件号码格式错误", ShadowToast.getTextOfLatestToast());

		// The same account, still unverified, is asked again on its next login. Pressing back
		// refuses with failure and the must-verify toast.
		click(open(), R.id.pj_main_login_entry);
		check = shown(CertificationDialog.class);
		check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("failure", result());
		assertEquals("必须实名认证后才能进入游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job27_recommendPagesAndThirdPartyLogin() throws Exception {
		Dialog d = open();
		assertEquals("游戏中心通行证", text(d, R.id.pj_main_title_text));
		click(d, R.id.pj_main_title_recommend);
		WebView recommend = (WebView) d.findViewById(R.id.pj_main_recommend_webview);
		String url = shadowOf(recommend).getLastLoadedUrl();
		// The recommend address must carry a package parameter and a 32-character hex sign.
		assertTrue(url, url.matches("http://sdk\\.example/wap/sdk4/recomand\\.do\\?package=.*&sign=[0-9a-f]{32}"));
		// the WebView's part: the page's script hands a game's link to the SDK
		Matcher link = Pattern.compile("openDetail\\('([^']+)'\\)").matcher(TestSupport.fetch(url));
		assertTrue(link.find());
		((MainDialog.MyJavascriptInterface) shadowOf(recommend).getJavascriptInterface("pjsdk")).openDetail(link.group(1));
		// openDetail starts an H5 page, and the address it loads serves the game's detail page.
		assertTrue(TestSupport.fetch(loaded(page())).contains("<h3>星海远征</h3>"));
		// page() consumes the next started intent, so each click must be followed by its own
		// page() before the next click.
		click(d, R.id.pj_main_login_forget);
		assertEquals("http://uc.example/wap/user/findPassword.do?", loaded(page()));
		click(d, R.id.pj_main_regist_protect);
		assertEquals("用户协议", ((TextView) page().findViewById(R.id.pj_h5_title)).getText().toString());

		ViewGroup third = (ViewGroup) d.findViewById(R.id.pj_main_login_third);
		// The configuration offers exactly one third-party entry.
		assertEquals(1, third.getChildCount());
		third.getChildAt(0).performClick();
		H5WebViewActivity page = page();
		WebView web = (WebView) page.findViewById(R.id.pj_h5_webview);
		assertEquals("http://sdk.example/wap/sdk4/third.do?", shadowOf(web).getLastLoadedUrl());
		// the WebView's part: the page's form sends the account, the answer redirects back
		HttpURLConnection c = (HttpURLConnection) new URL("http://sdk.example/wap/sdk4/third.do?account=tester")
				.openConnection();
		// Redirects are not followed, so the Location header can be handed to the page's client.
		// The client finishes the page and reports the third-party user.
		c.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		assertTrue(page.isFinishing());
		assertEquals("third_tester", ((UserBean) result()).getUserName());

		// a failed configuration request shows the dialog with the stored configuration
		StandInServer.failNext("configuration.do");
		// With the configuration request failed, the dialog still opens and still shows one
		// third-party entry, from the stored configuration.
		assertEquals(1, ((ViewGroup) open().findViewById(R.id.pj_main_login_third)).getChildCount());
	}

	@Test
	public void job28_afterLoginNoticesAdAndFloatingView() {
		String name = newName();
		register(name);
		// Registering brings up the ad dialog, and the floating account view is added as the last
		// child of the game's content view.
		ADPopwindowDialog ad = shown(ADPopwindowDialog.class);
		assertEquals("首充双倍", text(ad, R.id.pj_ad_title));
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		View floating = content.getChildAt(content.getChildCount() - 1);
		assertEquals("帐号：" + name, ((TextView) floating).getText().toString());
		click(open(), R.id.pj_main_login_entry);
		assertTrue(result() instanceof UserBean);
		// Reads the notices stored for this user from the SDK's database; there must be two, the
		// first with navId 1.
		Cursor n = game.openOrCreateDatabase("pj_sdk.db", 0, null)
				.rawQuery("SELECT navId FROM pj_notice WHERE userName = ? ORDER BY id", new String[] { name });
		assertEquals(2, n.getCount());
		n.moveToFirst();
		assertEquals("1", n.getString(0));
		n.close();

		game.finish();
		// Once the game is finishing, the ad dialog may no longer show.
		assertFalse(ADPopwindowDialog.canShow(game));
	}

	private static String newName() {
		// Uses the low 9 digits of nanoTime. For example, 1234567890123 % 1000000000 is 567890123,
		// giving u567890123: 10 characters, within the 6-15 rule.
		return "u" + (System.nanoTime() % 1000000000L);
	}

	/** the SDK's entry: the login dialog shows once the configuration request has ended */
	private Dialog open() {
		// Comparing against the latest dialog before the call detects a new dialog even if an
		// older one is still listed.
		Dialog before = ShadowDialog.getLatestDialog();
		PJSDK.login(game, listener);
		idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private void submitRegister(String name) {
		Dialog d = open();
		click(d, R.id.pj_main_title_regist);
		type(d, R.id.pj_main_regist_username, name);
		type(d, R.id.pj_main_regist_password, "abc123");
		type(d, R.id.pj_main_regist_repassword, "abc123");
		click(d, R.id.pj_main_regist_entry);
	}

	private UserBean register(String name) {
		submitRegister(name);
		return (UserBean) result();
	}

	private Object result() {
		idleUntil(() -> !results.isEmpty());
		// Removing the oldest callback lets a test that expects several read them one by one, in
		// order.
		return results.remove(0);
	}

	/** builds the H5 page from the intent the SDK started */
	private H5WebViewActivity page() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Fails if the click started no activity.
		assertNotNull(intent);
		// The SDK only started the page, so it is built here with setup() from that intent.
		return Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
	}

	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.pj_h5_webview)).getLastLoadedUrl();
	}

	/** waits for the answer that shows a dialog of this type */
	private static <T extends Dialog> T shown(Class<T> type) {
		// Waits until a showing dialog of the type exists, then returns it.
		idleUntil(() -> showing(type) != null);
		return showing(type);
	}

	private static <T extends Dialog> T showing(Class<T> type) {
		// Idles once so pending answers can show their dialogs. The scan returns the first dialog
		// of the type that is still showing, or null if there is none.
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void idleUntil(Supplier<Boolean> done) {
		// Up to 200 passes of 25 ms each, about 5 s, before failing with timed out.
		for (int i = 0; i < 200 && !done.get(); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.get());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}
}
