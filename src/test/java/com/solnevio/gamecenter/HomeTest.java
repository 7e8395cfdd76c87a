/*
 * Robolectric tests that build the app's activities and fragments, wait for the content they load
 * from StandInServer, then check views, toasts and the intents the screens start. setUp runs
 * before each test and keeps the application, so tests can seed installed packages and download
 * items before an activity reads them. StandInServer.failNext and errorPageNext spoil the next
 * response for one path, so a later request to that path gets normal data. StandInServer.reports
 * records posted requests. Loading is asynchronous, so checks poll with TestSupport.waitFor rather
 * than asserting at once. The helpers at the end find pager pages by tag, count a list's data rows
 * and map adapter positions to child views.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solnevio.gamecenter.activity.ActAppList;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.activity.ActMain;
import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.activity.ActSoft;
import com.solnevio.gamecenter.activity.ActUcenter;
import com.solnevio.gamecenter.activity.ActWelcome;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragGrid;
import com.solnevio.gamecenter.fragment.FragList;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.solnevio.gamecenter.view.FooterView;
import com.solnevio.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: start, home tabs, software section, side menu; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The application the activities see, cast to MyApplication so tests can read and seed its
	 * installed list and download items directly.
	 */
	private MyApplication app;

	@Before
	public void setUp() {
		TestSupport.server();
		// Robolectric's application is the same object the activities get from getApplication, so
		// state set here is what they read.
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Job 1: the splash loads installed apps and stored downloads, shows help once, then home. */
	@Test
	public void startShowsHelpOnceThenGoesHome() throws Exception {
		// Installed in the shadow package manager before the splash starts, so the splash's scan
		// of installed apps finds it; the check after the pager appears confirms this.
		install("com.example.installed", 1);
		// A stored download with status 3; the check on id 101 expects its downloaded size to
		// equal the 300 bytes written to the partial file whose name comes from its URL.
		DownloadItem stored = new DownloadItem();
		stored.setId(101);
		stored.setAppStatus(3);
		stored.setFilePath("http://cdn.gamecenter.example/apk/com.example.game.starvoyage_12.apk");
		File part = DownloadUtils.getDownloadNameByUrl(stored.getFilePath(), ".download");
		// FileOutputStream throws FileNotFoundException when the parent directory is missing, so
		// the directories are made first.
		part.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(new byte[300]);
		}
		// Saved before the splash is built so that the splash loads it among the stored downloads.
		stored.save();

		// setup() runs create, start, postCreate, resume and visible, so the splash's start work
		// has already begun.
		ActWelcome welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
		ViewPager help = (ViewPager) welcome.findViewById(R.id.main_container);
		// The help pager is shown only once the asynchronous start work ends, so the test polls
		// for it.
		assertTrue(TestSupport.waitFor(() -> help.getVisibility() == View.VISIBLE));
		assertTrue(app.getInstalled().stream().anyMatch(i -> i.getPackageName().equals("com.example.installed")));
		assertEquals(300, app.getDownloadItemById(101).getDownedSize());
		assertEquals(3, help.getAdapter().getCount());
		// Index 2 is the last of the three help pages; passing false jumps there without a scroll
		// animation, and settle gives the pager time to lay that page out.
		help.setCurrentItem(2, false);
		TestSupport.settle(100);
		// The check below relies on the final help page being the pager's last child after the
		// jump.
		View last = help.getChildAt(help.getChildCount() - 1);
		assertTrue(TestSupport.texts(last).contains("开始体验"));
		last.findViewById(R.id.help_page_start).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call in a test sees
		// the next started activity, not this one.
		assertEquals(ActMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A second splash on the same application: help has been shown once already, so this one
		// finishes by itself and its pager stays GONE.
		ActWelcome later = Robolectric.buildActivity(ActWelcome.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> later.isFinishing()));
		assertEquals(ActMain.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, later.findViewById(R.id.main_container).getVisibility());
	}

	/** Job 2: banners with indicator and auto-advance, pushed grid, lists, rank, categories. */
	@Test
	public void homeTabsFillFromServer() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup().get();
		assertEquals("玩游戏", main.getTitle().toString());
		assertTrue(TestSupport.texts(main).containsAll(List.of("推荐", "最新", "大型", "分类", "排行")));
		Gallery banner = (Gallery) main.findViewById(R.id.frag_ads_banner);
		AbsListView grid = (AbsListView) main.findViewById(R.id.frag_ads_center_gv);
		// Four banners and six pushed grid items arrive from the server; both counts must be
		// reached before the auto-advance check.
		assertTrue(TestSupport.waitFor(() -> banner.getCount() == 4 && grid.getCount() == 6));
		int shown = banner.getSelectedItemPosition();
		TestSupport.settle(3500);
		// After 3.5 seconds the banner has moved on by exactly one; the modulo wraps, so shown
		// position 3 is expected to become 0.
		assertEquals((shown + 1) % 4, banner.getSelectedItemPosition());

		ViewPager pager = (ViewPager) main.findViewById(R.id.main_container);
		// The page is selected first so that the pager creates its fragment before the tag lookup.
		pager.setCurrentItem(1, false);
		ListView news = ((FragList) fragment(main, 1)).getRealListView();
		// rows counts only the wrapped adapter, so header and footer views are not among the 12.
		assertTrue(TestSupport.waitFor(() -> rows(news) == 12));
		assertEquals("极速狂飙", ((TextView) row(news, 1).findViewById(R.id.app_list_title_textView)).getText());
		// The id argument passed here is 0, yet the intent carries id 106, so the extra comes from
		// the row's data.
		news.performItemClick(row(news, 1), 1, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ActDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(106, details.getIntExtra("id", 0));

		pager.setCurrentItem(4, false);
		ListView rank = ((FragList) fragment(main, 4)).getRealListView();
		// getChildCount() > 1 waits for layout too, so that row(rank, 1) has a child view to read.
		assertTrue(TestSupport.waitFor(() -> rows(rank) == 9 && rank.getChildCount() > 1));
		// A rank row's first two texts are its place number and its title.
		assertEquals(List.of("1", "糖果消消乐"), TestSupport.texts(row(rank, 1)).subList(0, 2));

		pager.setCurrentItem(3, false);
		AbsListView cats = TestSupport.views(fragment(main, 3).getView(), GridView.class).get(0);
		assertTrue(TestSupport.waitFor(() -> cats.getCount() == 5));
		cats.performItemClick(row(cats, 0), 0, 0);
		Intent category = shadowOf(main).getNextStartedActivity();
		// Robolectric records the started intent but does not launch it, so the category screen is
		// built from that intent here.
		ActAppList list = Robolectric.buildActivity(ActAppList.class, category).setup().get();
		assertEquals("角色扮演", list.getTitle().toString());
		assertTrue(TestSupport.texts(list).containsAll(List.of("最新", "热门", "top 100")));
		// The category screen's own pager keeps its first list under the tag for position 0 of
		// list_container.
		ListView inCategory = ((FragList) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.list_container + ":0")).getRealListView();
		assertTrue(TestSupport.waitFor(() -> rows(inCategory) == 2));
		assertTrue(TestSupport.texts(inCategory).containsAll(List.of("星海远征", "龙骑士传说")));
	}

	/** Job 3: the software section's tabs; essentials under their category with their install state. */
	@Test
	public void softwareSection() throws Exception {
		install("com.example.soft.cleaner", 32);
		// Rebuilds the app's installed list after the new package, since this test starts ActSoft
		// directly and the splash's scan never runs.
		app.setInstalled(Installed.getSimpleInstalled(app));
		ActSoft soft = Robolectric.buildActivity(ActSoft.class, new Intent(app, ActSoft.class)).setup().get();
		assertEquals("找软件", soft.getTitle().toString());
		assertTrue(TestSupport.texts(soft).containsAll(List.of("推荐", "最新", "必备", "分类", "排行")));
		Gallery banner = (Gallery) soft.findViewById(R.id.frag_ads_banner);
		assertTrue(TestSupport.waitFor(() -> banner.getCount() == 3));
		ViewPager pager = (ViewPager) soft.findViewById(R.id.main_container);
		pager.setCurrentItem(2, false);
		// The essentials list lives inside page 2's view under frag_neces_list rather than behind
		// getRealListView.
		ListView essentials = (ListView) fragment(soft, 2).getView().findViewById(R.id.frag_neces_list);
		assertTrue(TestSupport.waitFor(() -> essentials.getCount() == 5));
		List<String> texts = TestSupport.texts(essentials);
		// The texts open with the category name, and each app row then yields five texts from its
		// title to its action label.
		assertEquals("系统工具", texts.get(0));
		// The first row is the installed package and the second is not, so their last labels
		// differ.
		assertEquals(List.of("清理大师", "启动"), List.of(texts.get(1), texts.get(5)));
		assertEquals(List.of("文件管家", "下载"), List.of(texts.get(6), texts.get(10)));
		pager.setCurrentItem(3, false);
		AbsListView cats = TestSupport.views(fragment(soft, 3).getView(), GridView.class).get(0);
		assertTrue(TestSupport.waitFor(() -> cats.getCount() == 4));
		pager.setCurrentItem(4, false);
		ListView rank = ((FragList) fragment(soft, 4)).getRealListView();
		assertTrue(TestSupport.waitFor(() -> rows(rank) == 8 && rank.getChildCount() > 1));
		assertEquals(List.of("1", "聊天宝"), TestSupport.texts(row(rank, 1)).subList(0, 2));
	}

	/** Issue 25: an HTML error page (status 200) for the essentials shows the decode error; a tap reloads. */
	@Test
	public void essentialsErrorPageOffersReload() {
		// Arranged before the activity is built, so the essentials' first request gets the error
		// page and the reload after the tap gets data.
		StandInServer.errorPageNext("/soft/list-need.html");
		ActSoft soft = Robolectric.buildActivity(ActSoft.class, new Intent(app, ActSoft.class)).setup().get();
		((ViewPager) soft.findViewById(R.id.main_container)).setCurrentItem(2, false);
		String decodeError = app.getString(R.string.other_error_refresh);
		// Page 2's fragment and its view may not exist yet, so both are null-checked inside the
		// poll.
		assertTrue(TestSupport.waitFor(() -> fragment(soft, 2) != null && fragment(soft, 2).getView() != null
				&& TestSupport.texts(fragment(soft, 2).getView()).contains(decodeError)));
		// base_frag_empty is the error view; clicking it starts the reload.
		fragment(soft, 2).getView().findViewById(R.id.base_frag_empty).performClick();
		ListView essentials = (ListView) fragment(soft, 2).getView().findViewById(R.id.frag_neces_list);
		assertTrue(TestSupport.waitFor(() -> essentials.getCount() == 5));
	}

	/** Job 4: the side menu's header, entries and badges; entries open their screens. */
	@Test
	public void sideMenuOpensSections() throws Exception {
		install("com.example.game.starvoyage", 11);
		app.setInstalled(Installed.getSimpleInstalled(app));
		// Two download items are added, which is why the download manager entry shows the badge 2.
		app.addDownloadItem(download(103, 3));
		app.addDownloadItem(download(104, 1));
		ActMain main = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup().get();
		// Waits until the stored update count reaches 1, the badge the application management
		// entry then shows.
		assertTrue(TestSupport.waitFor(() -> Info.getInt(main, "update_count") == 1));
		// The home button opens the sliding menu.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		assertEquals(List.of("未登录"), TestSupport.texts(main.findViewById(R.id.frag_menu_ucenter)));
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) {
			// getView with no convertView builds every entry, even ones not laid out, and section
			// headers give texts too.
			entries.addAll(TestSupport.texts(menu.getAdapter().getView(i, null, menu)));
		}
		assertEquals(List.of("资源", "游戏", "软件", "工具", "论坛", "管理", "下载管理", "2", "应用管理", "1", "我的收藏", "设置", "设置", "意见反馈"), entries);
		menu.performItemClick(row(menu, 1), 1, 0);
		// Choosing an entry closes the menu, and this one starts ActSoft while home stays open.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActSoft.class.getName(), next.getComponent().getClassName());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.frag_menu_ucenter).performClick();
		assertEquals(ActUcenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_search);
		assertEquals(ActSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActSoft soft = Robolectric.buildActivity(ActSoft.class, next).setup().get();
		// toggle opens the software screen's menu without the home button.
		soft.toggle();
		ListView softMenu = (ListView) soft.findViewById(R.id.menu_list);
		// Unlike the entry chosen from home, this one finishes the screen it was chosen from.
		softMenu.performItemClick(row(softMenu, 4), 4, 0);
		assertEquals(ActDownloadManager.class.getName(), shadowOf(soft).getNextStartedActivity().getComponent().getClassName());
		assertTrue(soft.isFinishing());
	}

	/** Back once on home asks for a second press; the second leaves, or hides the app while downloading. */
	@Test
	public void backTwiceLeavesHomeOrHidesWhileDownloading() throws Exception {
		ActMain main = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Two presses are sent at once, so the second falls within the window the first one opens.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// A download item with status 2 is present, so the second back press leaves the new home
		// screen running.
		app.addDownloadItem(download(103, 2));
		ActMain busy = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup().get();
		busy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		busy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(busy.isFinishing());
	}

	/** The home screen asks for its shortcut on the first start only, and posts the open-app stat each time. */
	@Test
	public void shortcutOnceAndOpenStat() throws Exception {
		// Reports accumulate over the test run, so the count is taken before the two home starts.
		int before = opens();
		Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup();
		Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup();
		long shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		// Two home starts give exactly one shortcut broadcast.
		assertEquals(1, shortcuts);
		// At least two, since each start posts its own open-app stat.
		assertTrue(TestSupport.waitFor(() -> opens() >= before + 2));
	}

	/**
	 * FragList: a failed first page shows the error view, whose tap reloads; the footer loads the next page
	 * and appends; a failed load more asks again for the same page. Pages of 5 so that the 12 games take 3.
	 */
	@Test
	public void listPagesLoadsMoreAndRetriesAfterFailure() throws Exception {
		Bundle params = new Bundle();
		params.putString("dataFlag", "new");
		params.putString("page", "1");
		// Pages of 5 split the 12 games into 5, 5 and 2.
		params.putString("size", "5");
		// The first page request fails, so the fragment shows the network error instead of a list.
		StandInServer.failNext("/game/list.html");
		FragList fragment = showGameList(params);
		assertTrue(TestSupport.waitFor(() -> fragment.getView() != null && TestSupport.texts(fragment.getView()).contains("网络连接失败，请检查网络")));
		fragment.getView().findViewById(R.id.base_frag_empty).performClick();
		ListView list = fragment.getRealListView();
		assertTrue(TestSupport.waitFor(() -> rows(list) == 5));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The FooterView sits at count minus 2 of the full adapter, after the data rows.
		View footer = adapter.getView(adapter.getCount() - 2, null, list);
		assertTrue(footer instanceof FooterView);
		footer.performClick();
		assertTrue(TestSupport.waitFor(() -> rows(list) == 10));
		// Only the load-more request fails; the rows already shown stay.
		StandInServer.failNext("/game/list.html");
		footer.performClick();
		assertTrue(TestSupport.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		footer.performClick();
		// 10 + 2 = 12 shows the retry asked again for page 3 instead of skipping past it.
		assertTrue(TestSupport.waitFor(() -> rows(list) == 12));
	}

	/** Issue 25: a category's lists, restored after a rotation, load again instead of crashing. */
	@Test
	public void categoryListsLoadAgainAfterRecreate() {
		Intent intent = new Intent(app, ActAppList.class).putExtra("name", "角色扮演").putExtra("flag", "game").putExtra("id", "1");
		ActivityController<ActAppList> controller = Robolectric.buildActivity(ActAppList.class, intent).setup();
		assertTrue(TestSupport.waitFor(() -> rows(categoryList(controller.get())) == 2));
		// recreate destroys the activity and builds a new one, so the list is fetched again from
		// controller.get().
		controller.recreate();
		ListView again = categoryList(controller.get());
		assertTrue(TestSupport.waitFor(() -> rows(again) == 2));
		assertTrue(TestSupport.texts(again).containsAll(List.of("星海远征", "龙骑士传说")));
	}

	/** Issue 25: an HTML error page (status 200) shows a list's decode error; a tap reloads. */
	@Test
	public void listErrorPageShowsDecodeErrorAndTapReloads() {
		Bundle params = new Bundle();
		params.putString("dataFlag", "new");
		StandInServer.errorPageNext("/game/list.html");
		FragList list = showGameList(params);
		String decodeError = app.getString(R.string.other_error_refresh);
		assertTrue(TestSupport.waitFor(() -> list.getView() != null && TestSupport.texts(list.getView()).contains(decodeError)));
		list.getView().findViewById(R.id.base_frag_empty).performClick();
		assertTrue(TestSupport.waitFor(() -> rows(list.getRealListView()) == 12));
	}

	/** Issue 25: FragGrid's factory gives the categories grid, which shows an HTML error page as a decode error; a tap reloads. */
	@Test
	public void categoriesGridFromFactoryShowsDecodeErrorAndTapReloads() {
		Bundle catArgs = new Bundle();
		catArgs.putString("url", "http://market.api.gamecenter.example/cat/game.html");
		catArgs.putBundle("params", new Bundle());
		catArgs.putString("flag", "game");
		Fragment grid = FragGrid.newInstance(catArgs);
		StandInServer.errorPageNext("/cat/game.html");
		// Hosting the fragment starts its load, which meets the error page arranged just before.
		TestSupport.host(grid);
		assertTrue(TestSupport.waitFor(() -> grid.getView() != null && TestSupport.texts(grid.getView()).contains(app.getString(R.string.other_error_refresh))));
		grid.getView().findViewById(R.id.base_frag_empty).performClick();
		AbsListView cats = TestSupport.views(grid.getView(), GridView.class).get(0);
		assertTrue(TestSupport.waitFor(() -> cats.getCount() == 5));
	}

	/** FragAds: each pull refills the banner and the grid and the pull indicator ends; a rotation keeps home. */
	@Test
	public void adsPullToRefreshRefillsAndRotationKeepsHome() throws Exception {
		ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class, new Intent(app, ActMain.class)).setup();
		ActMain main = controller.get();
		Gallery banner = (Gallery) main.findViewById(R.id.frag_ads_banner);
		AbsListView grid = (AbsListView) main.findViewById(R.id.frag_ads_center_gv);
		assertTrue(TestSupport.waitFor(() -> grid.getCount() == 6));
		PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_to_refresh_scrollView);
		// Three pulls in a row; each must end the refresh indicator.
		for (int i = 0; i < 3; i++) {
			TestSupport.pullDown(pull);
			assertTrue(pull.isRefreshing());
			assertTrue(TestSupport.waitFor(() -> !pull.isRefreshing()));
			TestSupport.settle(300);
			// Counts stay 4 and 6 after every pull, so a refill replaces the items rather than
			// appending (not 8 and 12).
			assertEquals(4, banner.getCount());
			assertEquals(6, grid.getCount());
		}

		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Width and height in dp are swapped to match a turned screen.
		turned.screenWidthDp = main.getResources().getConfiguration().screenHeightDp;
		turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		// configurationChange keeps the same activity only when the manifest declares it handles
		// the change; otherwise Robolectric would recreate it.
		assertSame(main, controller.get());
		assertFalse(main.isFinishing());
	}

	private static int opens() {
		int n = 0;
		for (Map<String, String> r : StandInServer.reports()) {
			// A report counts only when its path is /stat.html and its operation is "1".
			n += "/stat.html".equals(r.get("path")) && "1".equals(r.get("operation")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The item is not saved, only handed to the app by callers; its temp path comes from the id,
	 * e.g. 103 gives /tmp/103.download.
	 */
	private DownloadItem download(int id, int status) {
		DownloadItem item = new DownloadItem();
		item.setId(id);
		item.setAppStatus(status);
		item.setApkTempPath("/tmp/" + id + ".download");
		return item;
	}

	private Fragment fragment(FragmentActivity activity, int page) {
		// The pager's adapter tags each page "android:switcher:<pager id>:<position>"; the lookup
		// gives null until that page is created.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_container + ":" + page);
	}

	private static ListView categoryList(ActAppList list) {
		return ((FragList) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.list_container + ":0")).getRealListView();
	}

	private static View row(AdapterView<?> list, int position) {
		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted; with first visible 2, position 3 maps to child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int rows(ListView list) {
		// Gives -1 while the list has no adapter, so polls keep waiting; otherwise it counts the
		// wrapped adapter's items, skipping header and footer views.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A FragList of the game list with these request params, shown in a plain host. */
	private static FragList showGameList(Bundle params) {
		// The fragment reads its request URL and the params bundle from its arguments.
		Bundle args = new Bundle();
		args.putString("url", "http://market.api.gamecenter.example/game/list.html");
		args.putBundle("params", params);
		FragList list = FragList.newInstance(args);
		// Hosting starts the fragment's first load at once.
		TestSupport.host(list);
		return list;
	}

	private void install(String name, int versionCode) {
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.versionCode = versionCode;
		// Registers the package and version with the shadow package manager, so the app's queries
		// of installed packages return it.
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

}
