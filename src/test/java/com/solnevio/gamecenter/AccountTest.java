/*
 * Robolectric tests that drive the game center's account and collection screens through their real
 * views. Each screen is reached by building the intent the previous activity started, and waitFor
 * polls until an asynchronous request has shown its effect. Checks cover toasts, stored Info keys,
 * started intents and what /fav/list.html returns. A fresh user name per test instance keeps
 * accounts apart.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.solnevio.gamecenter.activity.ActCollection;
import com.solnevio.gamecenter.activity.ActGetPwd;
import com.solnevio.gamecenter.activity.ActLogin;
import com.solnevio.gamecenter.activity.ActRegister;
import com.solnevio.gamecenter.activity.ActUcenter;
import com.solnevio.gamecenter.activity.ActUserListInfo;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragCollectFromDb;
import com.solnevio.gamecenter.fragment.FragList;
import com.solnevio.gamecenter.fragment.FragMultiList;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.utils.Stat;
import com.solnevio.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 and 14: login, register, find password, user center and its lists; my collection. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counts test instances; JUnit creates one per test method.
	 */
	private static int users;
	/**
	 * E.g. nanoTime ending in 12345 on the third instance gives player12345_3: the time part
	 * separates runs, the counter separates tests within a run.
	 */
	private final String name = "player" + System.nanoTime() % 100000 + "_" + ++users;

	@Before
	public void server() {
		// Runs before every test so each one starts from TestSupport's server setup.
		TestSupport.server();
	}

	// ---- job 13: register from login, the user center, its lists, logout

	@Test
	public void registerOpensUserCenterWithCounts() {
		// Starts at login and follows the register button, as a user would.
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		login.findViewById(R.id.act_login_register).performClick();
		// Registration is started for a result; RESULT_OK is fed back once it succeeds.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		ActRegister register = Robolectric.buildActivity(ActRegister.class, toRegister).setup().get();
		fill(register, R.id.act_register_uname, name, R.id.act_register_upwd, "secret", R.id.act_register_email, name + "@mail.example");
		register.findViewById(R.id.act_register_reg).performClick();
		// Registration is asynchronous, so the test polls until ActRegister finishes.
		assertTrue(TestSupport.waitFor(register::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Delivering RESULT_OK must make ActLogin finish too.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		String pjuuid = Info.getString(register, "pjuuid");
		// Collects game 102 for the new user so the user center must show a collection count of 1.
		Stat.toSolnevio("ANDROID_GAME", pjuuid, 102, "龙骑士传说", "COLLECT");
		// Waits until the server lists the game before opening the user center, so the count is
		// not read too early.
		assertTrue(TestSupport.waitFor(() -> get("/fav/list.html?operation=COLLECT&userId=" + pjuuid).contains("龙骑士传说")));
		ActUcenter ucenter = build(shadowOf(register).getNextStartedActivity());
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(ucenter).contains("收藏\n1")));
		// Each counter view holds label and number separated by a newline; downloads stay at 0,
		// since only a collect was recorded.
		assertTrue(TestSupport.texts(ucenter).containsAll(Arrays.asList(name, "UID：" + Info.getString(register, "uid"), "下载\n0")));

		ucenter.findViewById(R.id.act_ucenter_tv_collect).performClick();
		ActUserListInfo list = build(shadowOf(ucenter).getNextStartedActivity());
		assertEquals(name + "的收藏", list.getSupportActionBar().getTitle());
		Fragment shown = list.getSupportFragmentManager().findFragmentById(R.id.act_user_list_info_container);
		// One's own list uses FragMultiList; another user's list uses FragList.
		assertTrue(shown instanceof FragMultiList);
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(list).contains("龙骑士传说")));

		ucenter.findViewById(R.id.act_uc_exit).performClick();
		assertTrue(ucenter.isFinishing());
		// Logout must reset the stored uid to unknown.
		assertEquals("unknown", Info.getString(ucenter, "uid"));
	}

	@Test
	public void loginRefusesEmptyFieldsShowsServerMessageAndReturnsToCollection() {
		// Registers so the account exists, then clears pjuuid so that login must store it again.
		String pjuuid = signUp();
		Info.clearKey(RuntimeEnvironment.getApplication(), "pjuuid");
		// FROM_WHTA 1 is what ActCollection passes, so a successful login must lead back to
		// ActCollection.
		ActLogin login = Robolectric.buildActivity(ActLogin.class, new Intent().putExtra(ActLogin.FROM_WHTA, 1)).setup().get();
		login.findViewById(R.id.act_login_login).performClick();
		// With both fields empty, the name field must carry an error.
		assertTrue(((EditText) login.findViewById(R.id.act_login_uname)).getError() != null);

		fill(login, R.id.act_login_uname, name, R.id.act_login_upwd, "wrong");
		login.findViewById(R.id.act_login_login).performClick();
		assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// After errorPageNext for login.do, the expected toast is 数据解析出错 instead of a server
		// message.
		StandInServer.errorPageNext("login.do");
		login.findViewById(R.id.act_login_login).performClick();
		assertTrue(TestSupport.waitFor(() -> "数据解析出错".equals(ShadowToast.getTextOfLatestToast())));

		fill(login, R.id.act_login_upwd, "secret");
		login.findViewById(R.id.act_login_login).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		// Login must restore the pjuuid that registration stored.
		assertEquals(pjuuid, Info.getString(login, "pjuuid"));
		assertEquals(ActCollection.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordNeedsTheRegisteredEmail() {
		signUp();
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		login.findViewById(R.id.act_login_lost_pwd).performClick();
		ActGetPwd getPwd = build(shadowOf(login).getNextStartedActivity());
		fill(getPwd, R.id.act_get_pwd_uname, name, R.id.act_get_pwd_email, "other@mail.example");
		getPwd.findViewById(R.id.act_get_pwd_submit).performClick();
		assertTrue(TestSupport.waitFor(() -> "用户名与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(getPwd.isFinishing());
		fill(getPwd, R.id.act_get_pwd_email, name + "@mail.example");
		getPwd.findViewById(R.id.act_get_pwd_submit).performClick();
		assertTrue(TestSupport.waitFor(getPwd::isFinishing));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(name + "@mail.example"));
	}

	@Test
	public void userCenterLoggedOutOrWithoutExtrasOrFailing() {
		// Before any sign-up in this test, the user center closes and opens ActLogin.
		ActUcenter loggedOut = Robolectric.buildActivity(ActUcenter.class).setup().get();
		assertTrue(loggedOut.isFinishing());
		assertEquals(ActLogin.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		signUp();
		// Logged in but started without extras, it still closes.
		assertTrue(Robolectric.buildActivity(ActUcenter.class).setup().get().isFinishing());

		// After failNext for centerinfo.do, the screen must toast 获取信息失败 and open ActLogin.
		StandInServer.failNext("centerinfo.do");
		ActUcenter failing = Robolectric.buildActivity(ActUcenter.class, own()).setup().get();
		assertTrue(TestSupport.waitFor(failing::isFinishing));
		assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());
		assertEquals(ActLogin.class.getName(), shadowOf(failing).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherUsersProfileHasNoLogoutAndPlainLists() {
		// own() is taken after the first sign-up, so it points at the first account while the
		// second one is logged in.
		signUp(name);
		Intent other = own();
		signUp(name + "b");
		ActUcenter ucenter = build(other);
		// The first account collected nothing, so its count is 0.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(ucenter).contains("收藏\n0")));
		assertTrue(TestSupport.texts(ucenter).contains(name));
		assertEquals(View.GONE, ucenter.findViewById(R.id.act_uc_exit).getVisibility());
		ucenter.findViewById(R.id.act_ucenter_tv_collect).performClick();
		ActUserListInfo list = build(shadowOf(ucenter).getNextStartedActivity());
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.act_user_list_info_container) instanceof FragList);
	}

	@Test
	public void userListClosesWhenLoggedOut() {
		// With no login, the list closes even though pjuuid is given.
		Intent intent = new Intent().putExtra("operation", "DOWNLOAD").putExtra("pjuuid", "880001").putExtra("title", "下载");
		assertTrue(Robolectric.buildActivity(ActUserListInfo.class, intent).setup().get().isFinishing());
	}

	@Test
	public void statIsNotSentWhenLoggedOut() {
		ListApp app = new ListApp();
		app.id = 103;
		app.appType = "ANDROID_GAME";
		// Records a share while logged out; the list for userId unknown must still be empty
		// afterwards.
		Stat.commitstat(RuntimeEnvironment.getApplication(), app, "SHARE");
		// A fixed wait, since nothing is expected to arrive and there is no condition to poll for.
		TestSupport.settle(1500);
		assertEquals("[]", get("/fav/list.html?operation=SHARE&userId=unknown"));
	}

	// ---- job 14: my collection, its action mode, and the local collection

	@Test
	public void collectionListsSelectsAndDeletesTheChosen() throws Exception {
		ActCollection loggedOut = Robolectric.buildActivity(ActCollection.class).setup().get();
		assertTrue(loggedOut.isFinishing());
		Intent toLogin = shadowOf(loggedOut).getNextStartedActivity();
		assertEquals(1, toLogin.getIntExtra(ActLogin.FROM_WHTA, -1));

		String pjuuid = signUp();
		// Each collect is confirmed on the server before the next one and before the list opens.
		Stat.toSolnevio("ANDROID_GAME", pjuuid, 101, "星海远征", "COLLECT");
		assertTrue(TestSupport.waitFor(() -> get("/fav/list.html?operation=COLLECT&userId=" + pjuuid).contains("星海远征")));
		Stat.toSolnevio("ANDROID_GAME", pjuuid, 104, "丛林奔跑", "COLLECT");
		assertTrue(TestSupport.waitFor(() -> get("/fav/list.html?operation=COLLECT&userId=" + pjuuid).contains("丛林奔跑")));
		ActCollection collection = Robolectric.buildActivity(ActCollection.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(collection).containsAll(Arrays.asList("星海远征", "丛林奔跑"))));
		// The checks below require the first row to be 丛林奔跑, the game collected last.
		manageTickFirstAndDelete(collection, (BaseListFragment) collection.getSupportFragmentManager().findFragmentById(R.id.frag_container));
		// The server sees the deletion asynchronously, hence the wait.
		assertTrue(TestSupport.waitFor(() -> !get("/fav/list.html?operation=COLLECT&userId=" + pjuuid).contains("丛林奔跑")));
		assertTrue(get("/fav/list.html?operation=COLLECT&userId=" + pjuuid).contains("星海远征"));
		assertFalse(TestSupport.texts(collection).contains("丛林奔跑"));
		assertTrue(TestSupport.texts(collection).contains("星海远征"));
	}

	@Test
	public void localCollectionListsAndDeletesFromItsDatabase() throws Exception {
		// Creates the table FragCollectFromDb lists, with two rows, before the fragment is hosted.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("MultiListApp.db", 0, null);
		db.execSQL("CREATE TABLE MultiListApp (id INTEGER PRIMARY KEY, shortName TEXT, appType TEXT, allDownCount TEXT)");
		db.execSQL("INSERT INTO MultiListApp VALUES (105, '糖果消消乐', 'ANDROID_GAME', '12')");
		db.execSQL("INSERT INTO MultiListApp VALUES (106, '极速狂飙', 'ANDROID_GAME', '34')");
		FragCollectFromDb local = new FragCollectFromDb();
		SherlockFragmentActivity host = TestSupport.host(local);
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(host).contains("糖果消消乐")));
		manageTickFirstAndDelete(host, local);
		assertFalse(TestSupport.texts(host).contains("糖果消消乐"));
		assertTrue(TestSupport.texts(host).contains("极速狂飙"));
		// The local table must keep exactly one row.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "MultiListApp"));
		db.close();
	}

	/** 管理 shows the check boxes; select all ticks every row, then unticks them; 删除 removes the ticked first row. */
	private static void manageTickFirstAndDelete(SherlockFragmentActivity activity, BaseListFragment list) throws Exception {
		// Waits for more than two child views, since the rows load asynchronously.
		ListView rows = list.getRealListView();
		assertTrue(TestSupport.waitFor(() -> rows.getChildCount() > 2));
		shadowOf(activity).clickMenuItem(R.id.action_manager);
		TestSupport.settle(100);
		// The first match in the list is the first row's box.
		CheckBox first = rows.findViewById(R.id.list_item_checkBox);
		assertEquals(View.VISIBLE, first.getVisibility());
		// The fragment's private mMode action mode is read by reflection to reach its menu.
		Field field = list.getClass().getDeclaredField("mMode");
		field.setAccessible(true);
		ActionMode mode = (ActionMode) field.get(list);
		// The same item toggles: the first press ticks all rows and retitles it unselect_all, the
		// second clears them.
		mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
		TestSupport.settle(100);
		assertTrue(first.isChecked());
		assertEquals(activity.getString(R.string.unselect_all), mode.getMenu().findItem(R.id.action_select_all).getTitle());
		mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
		TestSupport.settle(100);
		assertFalse(first.isChecked());
		// Only the first row is ticked when delete runs.
		first.performClick();
		mode.getMenu().performIdentifierAction(R.id.action_delet, 0);
		TestSupport.settle(100);
	}

	// ---- helpers

	private String signUp() {
		return signUp(name);
	}

	private static String signUp(String name) {
		ActRegister register = Robolectric.buildActivity(ActRegister.class).setup().get();
		fill(register, R.id.act_register_uname, name, R.id.act_register_upwd, "secret", R.id.act_register_email, name + "@mail.example");
		register.findViewById(R.id.act_register_reg).performClick();
		assertTrue(TestSupport.waitFor(register::isFinishing));
		return Info.getString(register, "pjuuid");
	}

	private static Intent own() {
		Context c = RuntimeEnvironment.getApplication();
		// Intent for the user center of whoever is stored as logged in at this moment.
		return new Intent(c, ActUcenter.class).putExtra("pjuuid", Info.getString(c, "pjuuid"))
				.putExtra("uid", Info.getString(c, "uid")).putExtra("username", Info.getString(c, "username"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T build(Intent intent) {
		try {
			// Takes the activity class from the intent's component, so it builds any activity
			// another one started.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	private static void fill(Activity activity, Object... idAndText) {
		// Arguments come in pairs of view id and text; an odd count throws on the last id.
		for (int i = 0; i < idAndText.length; i += 2) {
			((EditText) activity.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
		}
	}

	static String get(String path) {
		// Reads market API paths such as /fav/list.html, which the tests use to check collections.
		return TestSupport.fetch("http://market.api.gamecenter.example" + path);
	}
}
