/*
 * Tests the search screens against the local test server. ActSearch shows hot keys and a strip of
 * games being played, runs a search from a tile or the typed key, and returns to the hot keys on
 * Back. ActSearchResult splits results into game and soft tabs. Result lists are the ListViews
 * under search_container whose adapter is a HeaderViewListAdapter, and rows counts the wrapped
 * adapter's items, so header and footer views are not counted. Load-more is driven by clicking the
 * FooterView, and failures come from StandInServer.failNext.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.activity.ActSearchResult;
import com.solnevio.gamecenter.view.FooterView;
import com.solnevio.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** Job 12: search (hot keys, results with counts and paging, the tabbed result screen). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		// Every screen here loads from the server as soon as it opens.
		TestSupport.server();
	}

	/** Job 12: hot keys and the playing strip, a tile runs a search, a new key replaces it, back returns. */
	@Test
	public void hotKeysSearchAndBack() {
		ActSearch act = Robolectric.buildActivity(ActSearch.class, new Intent(RuntimeEnvironment.getApplication(), ActSearch.class)).setup().get();
		// Each container holds a single grid, taken as the first GridView found under it.
		GridView keys = TestSupport.views(act.findViewById(R.id.search_container), GridView.class).get(0);
		GridView playing = TestSupport.views(act.findViewById(R.id.playing_View), GridView.class).get(0);
		// The page is loaded once there are 16 hot keys and 8 items in the playing strip.
		assertTrue(TestSupport.waitFor(() -> keys.getCount() == 16 && playing.getAdapter() != null && playing.getCount() == 8));
		assertTrue(TestSupport.texts(keys).containsAll(List.of("塔防", "赛车")));
		// Position 12 is built directly through the adapter. It is an app tile, drawn as an image
		// with its text hidden.
		View appTile = keys.getAdapter().getView(12, null, keys);
		assertEquals(View.GONE, appTile.findViewById(R.id.hot_key_textView).getVisibility());
		assertEquals(View.VISIBLE, appTile.findViewById(R.id.hot_key_imageView).getVisibility());
		TextView label = (TextView) act.findViewById(R.id.hot_key_lable);
		// With no key typed, the search button keeps the hot-key view.
		act.findViewById(R.id.hot_search_do_button).performClick();
		assertEquals("热门搜索", label.getText().toString());

		// The click on position 1 runs a search with that key. The label then shows the result
		// count.
		keys.performItemClick(null, 1, 1);
		assertTrue(TestSupport.waitFor(() -> label.getText().toString().equals("搜索结果：2")));
		ListView results = resultLists(act).get(0);
		assertTrue(TestSupport.waitFor(() -> rows(results) == 2));
		assertTrue(TestSupport.texts(results).containsAll(List.of("极速狂飙", "足球经理")));
		// Load-more at the end of the results must not repeat rows. After 500 ms the count is
		// still 2.
		TestSupport.views(results, FooterView.class).get(0).performClick();
		TestSupport.settle(500);
		assertEquals(2, rows(results));

		((EditText) act.findViewById(R.id.hot_search_key_editText)).setText("三国");
		act.findViewById(R.id.hot_search_do_button).performClick();
		assertTrue(TestSupport.waitFor(() -> label.getText().toString().equals("搜索结果：1") && rows(results) == 1));
		assertTrue(TestSupport.texts(results).contains("三国群英"));

		// Back is sent through onKeyDown, as the key press reaches the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.settle(100);
		assertEquals("热门搜索", label.getText().toString());
		// Going back removes the result list and shows the hot-key grid again.
		assertTrue(resultLists(act).isEmpty());
		assertTrue(keys.isShown());
	}

	/** ActSearchResult (started with a key): game and soft tabs, load more, search again; issue 16 paging. */
	@Test
	public void resultTabsPageByPiAndSearchAgain() {
		ActSearchResult act = Robolectric.buildActivity(ActSearchResult.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSearchResult.class).putExtra("key", "理")).setup().get();
		// The tab host is looked up anywhere in the window, and its shadow gives each tab's label.
		ShadowTabHost tabs = shadowOf(TestSupport.views(act.getWindow().getDecorView(), TabHost.class).get(0));
		assertEquals("游戏", shadowOf(tabs.getSpecByTag("game")).getIndicatorLabel());
		assertEquals("软件", shadowOf(tabs.getSpecByTag("soft")).getIndicatorLabel());
		// Both lists exist once the search for the key has loaded, the game list first and the
		// soft list second.
		assertTrue(TestSupport.waitFor(() -> resultLists(act).size() == 2));
		ListView games = resultLists(act).get(0);
		ListView softs = resultLists(act).get(1);
		// The key 理 gives 1 game and 3 soft results.
		assertTrue(TestSupport.waitFor(() -> rows(games) == 1 && rows(softs) == 3));
		assertTrue(TestSupport.texts(games).contains("足球经理"));
		assertTrue(TestSupport.texts(softs).containsAll(List.of("清理大师", "文件管家", "记账本")));

		// Load more asks for page 2 (empty): page 1 must not come again.
		TestSupport.views(games, FooterView.class).get(0).performClick();
		// Page 2 is empty, so the game list keeps its 1 row.
		TestSupport.settle(500);
		assertEquals(1, rows(games));

		((EditText) act.findViewById(R.id.hot_search_key_editText)).setText("网");
		act.findViewById(R.id.hot_search_do_button).performClick();
		// The key 网 gives 3 games and no soft results. The empty tab says 没有相关数据.
		assertTrue(TestSupport.waitFor(() -> rows(games) == 3 && rows(softs) == 0 && TestSupport.texts(act).contains("没有相关数据")));
		assertTrue(TestSupport.texts(games).contains("三国群英"));
	}

	/** A failed first page shows the network error; a tap on it searches again. */
	@Test
	public void failedSearchShowsErrorAndRetries() {
		ActSearch act = Robolectric.buildActivity(ActSearch.class, new Intent(RuntimeEnvironment.getApplication(), ActSearch.class)).setup().get();
		// Only the next request to /all.do fails, so the retry below gets a normal answer.
		StandInServer.failNext("/all.do");
		act.showSearch("赛车");
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(act).contains("网络连接失败，请检查网络")));
		((View) TestSupport.views(act.findViewById(R.id.search_container), TextView.class).stream()
				.filter(t -> t.getText().toString().equals("网络连接失败，请检查网络")).findFirst().get().getParent()).performClick();
		// The retry fills the result list with 2 rows and updates the label to match.
		assertTrue(TestSupport.waitFor(() -> rows(resultLists(act).get(0)) == 2));
		assertEquals("搜索结果：2", ((TextView) act.findViewById(R.id.hot_key_lable)).getText().toString());
	}

	/** Issue 25: the search screen, recreated (a rotation) while showing results, opens again on its hot keys. */
	@Test
	public void searchRecreatedWhileShowingResults() {
		ActivityController<ActSearch> controller = Robolectric.buildActivity(ActSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSearch.class)).setup();
		// showSearch runs a search for a key, just as a tile click does.
		controller.get().showSearch("赛车");
		assertTrue(TestSupport.waitFor(() -> resultLists(controller.get()).size() == 1 && rows(resultLists(controller.get()).get(0)) == 2));
		// recreate builds a new activity instance, as a rotation does.
		controller.recreate();
		GridView keys = TestSupport.views(controller.get().findViewById(R.id.search_container), GridView.class).get(0);
		// The new instance opens on its hot keys, not on the earlier results.
		assertTrue(TestSupport.waitFor(() -> keys.getCount() == 16 && keys.isShown()));
		assertEquals("热门搜索", ((TextView) controller.get().findViewById(R.id.hot_key_lable)).getText().toString());
	}

	/** The result lists shown (pull-to-refresh lists with a footer). */
	private static List<ListView> resultLists(Activity act) {
		List<ListView> out = new ArrayList<>();
		// Only lists wrapped in a HeaderViewListAdapter count as result lists, so other ListViews
		// under the container are left out.
		for (ListView list : TestSupport.views(act.findViewById(R.id.search_container), ListView.class)) {
			if (list.getAdapter() instanceof HeaderViewListAdapter) {
				out.add(list);
			}
		}
		return out;
	}

	private static int rows(ListView list) {
		// The wrapped adapter holds only the results, so its count ignores headers and the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

}
