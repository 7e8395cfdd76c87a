/*
 * Robolectric tests that drive the app details screen, its comment tab, the collect and share
 * actions, the topic lists and the data-package list against an HTTP server that
 * TestSupport.server() sets up before each test. Each test builds activities or fragments with
 * Robolectric, waits for their asynchronous loads with TestSupport.waitFor, then clicks views and
 * checks started intents, toasts and shown texts. The details and comments helpers open the screen
 * and wait until both tabs exist and, for comments, until the comment list is shown. login
 * registers a fresh user and writes its account into preferences, and it has to run before the
 * activity is built so the actions count as logged in. get and post read the server directly so
 * expected values come from the same data the screen shows.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnevio.gamecenter.activity.ActAlbumList;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActGallery;
import com.solnevio.gamecenter.activity.ActGameList;
import com.solnevio.gamecenter.activity.ActLogin;
import com.solnevio.gamecenter.activity.ActUcenter;
import com.solnevio.gamecenter.adapter.CommentsAdapter;
import com.solnevio.gamecenter.config.Config;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragAlbum;
import com.solnevio.gamecenter.fragment.FragDataPackages;
import com.solnevio.gamecenter.fragment.base.BaseHorizontalListFragment;
import com.solnevio.gamecenter.view.CustomGallery;
import com.solnevio.gamecenter.view.DownloadButton;
import com.solnevio.gamecenter.view.FooterView;
import com.solnevio.standin.StandInServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6, 7, 21 and 22: app details, comments, collect and share, topics, data packages. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	/**
	 * Runs TestSupport.server() before every test; the activities below load their data through
	 * it, and the get and post helpers reach it directly.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	// ---- job 5: details by id, screenshots, gallery, description, permissions, "also playing"

	@Test
	public void detailsById() {
		ActDetails act = details(new Intent().putExtra("id", 101));
		// The collected texts double as the failure message, so a failed check prints everything
		// that was on screen.
		assertTrue(TestSupport.texts(act).toString(), TestSupport.texts(act).containsAll(List.of("版本：1.2.0", "开发商：星河工作室",
				"分享者：小椒", "使用权限(3)")));
		assertEquals("星海远征", act.getSupportActionBar().getTitle());
		TextView more = (TextView) act.findViewById(R.id.details_desc_getall);
		// Each tap on the description toggles the label, so two taps check the collapse and the
		// expand direction in turn.
		act.findViewById(R.id.details_desc_view).performClick();
		assertEquals("收起", more.getText().toString());
		act.findViewById(R.id.details_desc_view).performClick();
		assertEquals("展开", more.getText().toString());
		// The permission count works the same way: the first tap shows the permission text and the
		// second hides it again.
		act.findViewById(R.id.details_permission_count).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.details_permission_textView).getVisibility());
		act.findViewById(R.id.details_permission_count).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.details_permission_textView).getVisibility());

		CustomGallery shots = (CustomGallery) act.findViewById(R.id.details_gallery);
		// Taps the picture one past the selected one; the intent is expected to carry SELECT_TAG
		// 1, so the gallery starts at position 0 and 0 + 1 = 1.
		int at = shots.getSelectedItemPosition() + 1;
		shots.performItemClick(null, at, at);
		Intent big = shadowOf(act).getNextStartedActivity();
		assertEquals(4, big.getStringArrayListExtra(ActGallery.SCREENSHOOT_TAG).size());
		assertEquals(1, big.getIntExtra(ActGallery.SELECT_TAG, -1));
		// Opens the gallery from the captured intent to check that it starts on the tapped picture
		// and that tapping a picture finishes it.
		ActGallery gallery = Robolectric.buildActivity(ActGallery.class, big).setup().get();
		CustomGallery pictures = (CustomGallery) gallery.findViewById(R.id.act_gallery_gallery);
		assertEquals(1, pictures.getSelectedItemPosition());
		pictures.performItemClick(null, 1, 1);
		assertTrue(gallery.isFinishing());

		AdapterView<?> playing = (AdapterView<?>) act.findViewById(R.id.frag_hor_list);
		// The horizontal list loads on its own after the details, so the test waits until its
		// adapter has items before tapping one.
		assertTrue(TestSupport.waitFor(() -> playing.getAdapter().getCount() > 0));
		playing.performItemClick(null, 0, 0);
		Intent other = shadowOf(act).getNextStartedActivity();
		// The expected id is the first entry the server returns for the same query the strip uses
		// (appType 2, size 8).
		assertEquals(JSON.parseArray(get("/app/playing.html?appType=2&size=8")).getJSONObject(0).getIntValue("id"),
				other.getIntExtra("id", 0));
	}

	@Test
	public void detailsByPackageNameAndLink() {
		// Looks the app up by package name instead of by numeric id.
		ActDetails byName = details(new Intent().putExtra("packageName", "com.example.game.junglerun"));
		assertEquals("丛林奔跑", byName.getSupportActionBar().getTitle());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamecenter.example/app/detail.html?id=com.example.soft.cleaner"));
		// Resolves the web link through the package manager, which proves that the manifest routes
		// such links to ActDetails; the link's id parameter holds a package name.
		String target = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name;
		assertEquals(ActDetails.class.getName(), target);
		assertEquals("清理大师", details(link).getSupportActionBar().getTitle());
	}

	@Test
	public void unknownAppSaysSoAndCloses() {
		// Built directly rather than with details(), because that helper waits for two tabs and an
		// unknown app never gets them.
		ActDetails act = Robolectric.buildActivity(ActDetails.class, new Intent(RuntimeEnvironment.getApplication(), ActDetails.class)
				.putExtra("packageName", "com.example.none")).setup().get();
		assertTrue(TestSupport.waitFor(() -> "应用不存在，我们会尽快收录的哦！".equals(ShadowToast.getTextOfLatestToast())));
		// Advances the main looper clock by two seconds so that a close posted with a delay after
		// the toast runs before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(act.isFinishing());
	}

	/** Issue 16: an app without screenshots crashed the details screen. */
	@Test
	public void appWithoutScreenshotsOpens() {
		ActDetails act = details(new Intent().putExtra("id", 208));
		TestSupport.settle(300);
		CustomGallery shots = (CustomGallery) act.findViewById(R.id.details_gallery);
		// App 208 has no screenshots: the gallery must be empty while the rest of the details,
		// such as the version, still show.
		assertEquals(0, shots.getCount());
		assertTrue(TestSupport.texts(act).contains("版本：1.0"));
	}

	/** A failed load shows the network error, an HTML error page (status 200) the decode error (issue 25); a tap reloads. */
	@Test
	public void detailsFailureOrErrorPageOffersReload() {
		// Runs the same scenario twice: first the request fails outright, then it gets an HTML
		// error page; each pass arms the server for the next detail request and then expects the
		// matching message.
		for (int message : new int[] { R.string.net_work_error, R.string.other_error_refresh }) {
			if (message == R.string.net_work_error) {
				StandInServer.failNext("/app/detail.html");
			} else {
				StandInServer.errorPageNext("/app/detail.html");
			}
			// Built directly because details() would wait for tabs that appear only after a
			// successful load.
			ActDetails act = Robolectric.buildActivity(ActDetails.class, new Intent(RuntimeEnvironment.getApplication(), ActDetails.class)
					.putExtra("id", 104)).setup().get();
			TextView error = (TextView) act.findViewById(R.id.base_frag_empty_text);
			assertTrue(TestSupport.waitFor(() -> error.isShown() && error.getText().toString().equals(act.getString(message))));
			((View) error.getParent()).performClick();
			// The tap reloads, and since the server was armed for only one request, two tabs prove
			// that the second load succeeded.
			assertTrue(TestSupport.waitFor(() -> act.getSupportActionBar().getTabCount() == 2));
		}
	}

	/** Issue 25: the details, restored after a rotation, load again. */
	@Test
	public void detailsLoadAgainAfterRecreate() {
		// Keeps the controller so that the activity can be recreated; after recreate,
		// controller.get() returns the new instance, which the second wait reads.
		ActivityController<ActDetails> controller = Robolectric.buildActivity(ActDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ActDetails.class).putExtra("id", 101)).setup();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(controller.get()).contains("版本：1.2.0")));
		controller.recreate();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(controller.get()).contains("版本：1.2.0")));
	}

	/** Issue 25: the "also playing" strip shows an HTML error page as a decode error, a tap reloads; restored after a rotation, it loads again. */
	@Test
	public void playingStripReloadsAfterErrorPageAndRecreate() {
		// The strip takes a url and a nested params bundle; these keys give the same
		// appType=2&size=8 query that detailsById reads from the server.
		Bundle params = new Bundle();
		params.putString("appType", "2");
		params.putString("size", "8");
		Bundle args = new Bundle();
		args.putString("url", "http://market.api.gamecenter.example/app/playing.html");
		args.putBundle("params", params);
		Fragment strip = new BaseHorizontalListFragment();
		strip.setArguments(args);
		// A plain Sherlock activity hosts the strip, so the fragment is tested without the details
		// screen around it.
		ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		// Armed before the commit so that the strip's very first load gets the error page.
		StandInServer.errorPageNext("/app/playing.html");
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commit();
		// getView() stays null until the fragment has created its view, so it is checked first.
		assertTrue(TestSupport.waitFor(() -> strip.getView() != null
				&& TestSupport.texts(strip.getView()).contains(host.get().getString(R.string.other_error_refresh))));
		strip.getView().findViewById(R.id.base_frag_empty).performClick();
		assertTrue(TestSupport.waitFor(() -> ((AdapterView<?>) host.get().findViewById(R.id.frag_hor_list)).getCount() > 0));
		// After recreate, host.get() is the new activity and the fragment manager restores the
		// strip into it, so the list is looked up again through the host instead of the old strip.
		host.recreate();
		assertTrue(TestSupport.waitFor(() -> ((AdapterView<?>) host.get().findViewById(R.id.frag_hor_list)).getCount() > 0));
	}

	// ---- job 6: comments

	@Test
	public void commentsVoteAndPublish() throws Exception {
		// Logs in first; without an account, the vote and publish buttons open the login screen,
		// as loggedOutActionsOpenLogin shows.
		String pjuid = login();
		ActDetails act = comments(101);
		TextView good = (TextView) act.findViewById(R.id.details_good_value_textView);
		TextView bad = (TextView) act.findViewById(R.id.details_bad_value_textView);
		// Expected labels come straight from the server counts; for example, fun = 12 must show as
		// "12 人喜欢".
		JSONObject opinion = JSON.parseObject(get("/opinion/detail.html?id=101"));
		// issue 16: the likes were shown under 人讨厌 and the dislikes under 人喜欢
		assertTrue(TestSupport.waitFor(() -> good.getText().toString().equals(opinion.getIntValue("fun") + " 人喜欢")));
		assertEquals(opinion.getIntValue("notFun") + " 人讨厌", bad.getText().toString());
		act.findViewById(R.id.details_comment_bad_button).performClick();
		// A dislike raises the shown count by one, e.g. 5 becomes "6 人讨厌"; a second vote of either
		// kind is refused.
		assertTrue(TestSupport.waitFor(() -> bad.getText().toString().equals(opinion.getIntValue("notFun") + 1 + " 人讨厌")));
		act.findViewById(R.id.details_comment_good_button).performClick();
		// Checked without waiting, so the refusal toast appears during the click itself.
		assertEquals("你已经表态过了哦！", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.comments_commit).performClick();
		// Publishing with empty text is refused with a toast before any request.
		assertEquals("至少说点内容吧！", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.comments_sug_edittext)).setText("画面很棒");
		act.findViewById(R.id.comments_commit).performClick();
		assertTrue(TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		ListView list = commentList(act);
		// The new comment must become comment 0; row() returns null until that row is laid out,
		// hence the null check inside the wait.
		assertTrue(TestSupport.waitFor(() -> row(list, 0) != null
				&& ((CommentsAdapter.ViewHolder) row(list, 0).getTag()).contentText.getText().toString().equals("画面很棒")));
		View mine = row(list, 0);
		list.performItemClick(mine, list.getPositionForView(mine), 0);
		// Tapping a row expands its text, and 10000 is the line limit expected once it is
		// expanded.
		assertEquals(10000, ((CommentsAdapter.ViewHolder) mine.getTag()).contentText.getMaxLines());
		mine.findViewById(R.id.user_icon_imageView).performClick();
		Intent center = shadowOf(act).getNextStartedActivity();
		assertEquals(ActUcenter.class.getName(), center.getComponent().getClassName());
		// The user icon opens the user centre with the registered pjuid as the pjuuid extra.
		assertEquals(pjuid, center.getStringExtra("pjuuid"));
		// Commenting also lists the app under the user's COMMENTS favourites, which may be
		// recorded after the toast, so the test waits.
		assertTrue(TestSupport.waitFor(() -> get("/fav/list.html?operation=COMMENTS&userId=" + pjuid).contains("\"id\":101")));
	}

	/** Issue 16: a failed load-more did not undo its page step, so the next one skipped a page. */
	@Test
	public void failedLoadMoreAsksTheSamePageAgain() throws Exception {
		String pjuid = login();
		// Posts eleven comments directly, one more than the ten the first page shows (see the
		// check below), so the second page holds exactly one.
		for (int i = 0; i < 11; i++) {
			post("http://market.api.solnevio.cn/comment/publish.html", "refId=107&refType=2&userId=" + pjuid + "&content=c" + i);
		}
		ListView list = commentList(comments(107));
		CommentsAdapter adapter = (CommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 10));
		View footer = null;
		// Searches the positions after the headers and the ten comments for the load-more footer;
		// if several FooterViews are there, the last one wins.
		for (int i = list.getHeaderViewsCount() + adapter.getCount(); i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			footer = v instanceof FooterView ? v : footer;
		}
		// Only the next comment-list request fails, so the first tap gets the network error and
		// the second tap succeeds.
		StandInServer.failNext("/comment/list.html");
		footer.performClick();
		assertTrue(TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.net_work_error)
				.equals(ShadowToast.getTextOfLatestToast())));
		footer.performClick();
		// The retried request must ask for the same page again: 10 + 1 = 11 comments, not 10 from
		// a skipped page.
		assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 11));
	}

	/** Issue 25: an HTML error page (status 200) for the comments shows the decode error; a tap reloads. */
	@Test
	public void commentsErrorPageOffersReload() {
		// Armed before the screen is built so the comment tab's first list request gets the HTML
		// page.
		StandInServer.errorPageNext("/comment/list.html");
		ActDetails act = details(new Intent().putExtra("id", 101));
		((ViewPager) act.findViewById(R.id.main_container)).setCurrentItem(1, false);
		String decodeError = act.getString(R.string.other_error_refresh);
		assertTrue(TestSupport.waitFor(() -> act.findViewById(R.id.comments_container) != null
				&& TestSupport.texts(act.findViewById(R.id.comments_container)).contains(decodeError)));
		act.findViewById(R.id.comments_container).findViewById(R.id.base_frag_empty).performClick();
		// After the reload the list must be shown and hold a comment text from the server data.
		assertTrue(TestSupport.waitFor(() -> commentList(act).isShown() && TestSupport.texts(commentList(act)).contains("数据包下载后直接就能玩。")));
	}

	/** Issue 25: an HTML error page (status 200) answering a published comment keeps the screen and the text. */
	@Test
	public void publishErrorPageKeepsTheText() throws Exception {
		login();
		ActDetails act = comments(101);
		EditText text = (EditText) act.findViewById(R.id.comments_sug_edittext);
		text.setText("画面很棒");
		StandInServer.errorPageNext("/comment/publish.html");
		act.findViewById(R.id.comments_commit).performClick();
		// Gives the publish reply a second to be handled before checking that the typed text was
		// kept.
		TestSupport.settle(1000);
		assertEquals("画面很棒", text.getText().toString());
	}

	// ---- job 7: collect and share; logged out, these and the comment actions open the login

	@Test
	public void collectAndShare() throws Exception {
		String pjuid = login();
		ActDetails act = details(new Intent().putExtra("id", 103));
		act.findViewById(R.id.details_collection_button).performClick();
		assertTrue(TestSupport.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
		// The collect icon is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.ic_rating_important,
				shadowOf(((android.widget.ImageView) act.findViewById(R.id.details_collection_imageView)).getDrawable()).getCreatedFromResId());
		// The server's COLLECT list must now hold the app as well, not just the screen.
		assertTrue(get("/fav/list.html?operation=COLLECT&userId=" + pjuid).contains("\"id\":103"));
		act.findViewById(R.id.details_collection_button).performClick();
		assertEquals("已经收藏过了哦！", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.details_share_button).performClick();
		// Share goes through a chooser whose wrapped intent carries the text; the expected text is
		// built from the same string resource with the app name, its page link and the download
		// site.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(act.getString(R.string.share_content_game, "暗影突击", "http://www.gamecenter.example/app/103.html",
				act.getString(R.string.my_download_site)), text);
	}

	@Test
	public void loggedOutActionsOpenLogin() {
		// No login here; comments() is used so that the publish button of the comment tab exists.
		ActDetails act = comments(101);
		for (int id : new int[] { R.id.details_collection_button, R.id.details_share_button, R.id.details_comment_good_button,
				R.id.comments_commit }) {
			act.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own started activity.
			assertEquals(ActLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---- job 21: topics

	@Test
	public void topics() {
		Bundle args = new Bundle();
		// The topic list url comes from Config, just as the app passes it.
		args.putString("url", Config.ALBUM.LIST_URL);
		Activity host = host(new FragAlbum(), args);
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(list).contains("塔防爱好者专区")));
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ActAlbumList.class.getName(), open.getComponent().getClassName());
		// Opens the album from the captured intent; it must state its game count and list the two
		// games with the topic introduction.
		Activity album = Robolectric.buildActivity(ActAlbumList.class, open).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(album).contains("本专辑共 (2) 款游戏")));
		assertTrue(TestSupport.texts(album).containsAll(List.of("【专题介绍】布阵、升级、守住最后一道防线。", "城堡守卫", "僵尸防线")));
		// The game list of album 3 is opened directly by id and must state three games.
		Activity games = Robolectric.buildActivity(ActGameList.class, new Intent().putExtra("id", 3)).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(games).containsAll(List.of("本专辑共 (3) 款游戏", "丛林奔跑", "糖果消消乐"))));
	}

	// ---- job 22: data packages (issue 16: rows crashed on the missing download count)

	@Test
	public void dataPackages() {
		Bundle params = new Bundle();
		// The app id goes under the params key taken from Config, nested inside the arguments
		// bundle.
		params.putString(Config.DATA_PACKAGES.ID, "101");
		Bundle args = new Bundle();
		args.putString("url", Config.DATA_PACKAGES_URL);
		args.putBundle("params", params);
		Activity host = host(new FragDataPackages(), args);
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		List<Object> packs = JSON.parseArray(get("/game/dataPackages.html?id=101"));
		// Counts the wrapped adapter, since the HeaderViewListAdapter count also includes the
		// list's header and footer views.
		assertTrue(TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == packs.size()));
		List<String> texts = TestSupport.texts(list);
		assertTrue(texts.toString(), texts.contains(((JSONObject) packs.get(0)).getString("cpuName")));
		// A shown package row must carry a DownloadButton, so rows can start their own downloads.
		assertTrue(list.getChildAt(1).findViewById(R.id.app_list_download_button) instanceof DownloadButton);
		// issue 25: a pull to refresh appended the packages again
		PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.pull_refresh_list);
		// Pulls the list down; the list must enter refreshing at once and leave it when the reload
		// ends.
		TestSupport.pullDown(pull);
		assertTrue(pull.isRefreshing());
		assertTrue(TestSupport.waitFor(() -> !pull.isRefreshing()));
		TestSupport.settle(300);
		// After the refresh and a short settle, the count must still equal the server's package
		// count rather than twice it.
		assertEquals(packs.size(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	// ---- helpers

	private static ActDetails details(Intent intent) {
		// setClass makes any intent explicit for ActDetails while keeping its action, data and
		// extras, so links and plain extras both work.
		intent.setClass(RuntimeEnvironment.getApplication(), ActDetails.class);
		ActDetails act = Robolectric.buildActivity(ActDetails.class, intent).setup().get();
		// Two tabs appear only once the details have loaded; the short settle lets the work that
		// follows the load run before the test goes on.
		assertTrue(TestSupport.waitFor(() -> act.getSupportActionBar().getTabCount() == 2));
		TestSupport.settle(100);
		return act;
	}

	/** The details of an app with its 评论 tab selected and its first comments page loaded. */
	private static ActDetails comments(int id) {
		ActDetails act = details(new Intent().putExtra("id", id));
		((ViewPager) act.findViewById(R.id.main_container)).setCurrentItem(1, false);
		// commentList returns null until the list exists, and comments_container is checked first
		// because commentList looks inside it.
		assertTrue(TestSupport.waitFor(() -> act.findViewById(R.id.comments_container) != null && commentList(act) != null
				&& commentList(act).isShown()));
		return act;
	}

	private static ListView commentList(Activity act) {
		// Throws if comments_container is absent, so callers check for it first.
		View list = act.findViewById(R.id.comments_container).findViewById(R.id.pull_refresh_list);
		return list == null ? null : ((PullToRefreshListView) list).getRefreshableView();
	}

	/** The shown view of the n-th comment, or null. */
	private static View row(ListView list, int n) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Only rows tagged with a ViewHolder count, which skips headers and footers; the list
			// position minus the header count gives the comment index, e.g. with one header,
			// position 1 is comment 0.
			if (child.getTag() instanceof CommentsAdapter.ViewHolder && list.getPositionForView(child) - list.getHeaderViewsCount() == n) {
				return child;
			}
		}
		return null;
	}

	/** A fragment hosted alone, as its arguments say. */
	private static Activity host(Fragment fragment, Bundle args) {
		// Arguments must be set before hosting, because the fragment reads them when it is
		// created.
		fragment.setArguments(args);
		return TestSupport.host(fragment);
	}

	/** Registers a new user with the user service and stores the account as ActLogin does; the pjuid. */
	private static String login() throws Exception {
		// The nanoTime suffix gives a new user name on every call, so registration never meets a
		// name taken by an earlier test.
		String name = "details" + System.nanoTime();
		JSONObject user = JSON.parseObject(post("http://my.gamecenter.example/gamecenter/regist.do",
				"username=" + name + "&password=secret&email=" + name + "@mail.example"));
		Info.putObject(RuntimeEnvironment.getApplication(), "username", name);
		Info.putObject(RuntimeEnvironment.getApplication(), "password", "secret");
		Info.putObject(RuntimeEnvironment.getApplication(), "uid", user.getString("uid"));
		// The preference key is spelled pjuuid while the response field is pjuid; ActUcenter
		// receives it under pjuuid as well.
		Info.putObject(RuntimeEnvironment.getApplication(), "pjuuid", user.getString("pjuid"));
		Info.putObject(RuntimeEnvironment.getApplication(), "icon", user.getString("icon"));
		return user.getString("pjuid");
	}

	private static String get(String path) {
		// Prefixes the market API host; TestSupport.fetch does the request.
		return TestSupport.fetch("http://market.api.gamecenter.example" + path);
	}

	private static String post(String url, String body) throws Exception {
		// Writing to the output stream turns the request into a POST; the body is sent as given,
		// not URL-encoded, so callers pass values without & or =.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The output stream is closed before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			// Reads the whole reply as UTF-8; for an error status, getInputStream throws and the
			// exception reaches the test.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
