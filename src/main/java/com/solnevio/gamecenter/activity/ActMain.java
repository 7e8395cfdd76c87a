/*
 * Hosts the main tabbed game catalogue and handles app-level startup and shutdown. onCreate builds
 * five tabs that share one ViewPager, each fed a Bundle made by the creatArgs overloads. It also
 * posts the installed-app list to fetch an update count, starts the update-check service and adds
 * a desktop shortcut once. update() installs a self-update when its download finishes, matched
 * against the id saved under "update_id". Back presses go through exit(), which needs a second
 * press within two seconds and keeps the app alive while downloads are running; onDestroy stops
 * the download service and ends the process.
 */
package com.solnevio.gamecenter.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragAds;
import com.solnevio.gamecenter.fragment.FragGrid;
import com.solnevio.gamecenter.fragment.FragList;
import com.solnevio.gamecenter.receiver.ApkListener;
import com.solnevio.gamecenter.service.CheckUpdateService;
import com.solnevio.gamecenter.utils.APKUtils;
import com.solnevio.gamecenter.utils.StatService;
import com.yyxu.download.services.TrafficCounterService;

public class ActMain extends MenuBaseActivityBroadcast {
	public static final int MSG_WHAT_DOWNLOAD = 1000;
	private TabsAdapter tabsAdapter;
	private ViewPager viewPager;
	/**
	 * Time of the last back press that showed the toast; exit() compares the current press against
	 * it.
	 */
	private long lastPressTime;
	private static final long DOUBLE_PRESS_INTERVAL = 2000;
	private DownloadManager downloadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.play_game);
		setContentView(R.layout.act_main);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_TABS);
		// viewPager must already be set by findView() when this runs, or the adapter gets a null
		// pager.
		tabsAdapter = new TabsAdapter(this, viewPager);
		tabsAdapter.addTab(bar.newTab().setText("推荐"), FragAds.class, null);
		tabsAdapter.addTab(bar.newTab().setText("最新"), FragList.class,
				creatArgs("http://market.api.gamecenter.example/game/list.html", "new"));
		tabsAdapter.addTab(bar.newTab().setText("大型"), FragList.class,
				creatArgs("http://market.api.gamecenter.example/game/list.html", "big"));
		tabsAdapter.addTab(bar.newTab().setText("分类"), FragGrid.class,
				creatArgs("http://market.api.gamecenter.example/cat/game.html", "", "game"));

		tabsAdapter.addTab(bar.newTab().setText("排行"), FragList.class,
				creatArgs("http://market.api.gamecenter.example/game/list.html", "top_alone"));

		// Runs asynchronously; the result lands in the "update_count" preference some time after
		// onCreate returns.
		checkForUpdateCount(this, myApplication);

		StatService.sendStat(this, StatService.OPERATION_OPNE_APP);
		Intent updateService = new Intent(this, CheckUpdateService.class);
		startService(updateService);
		// The flag is written right after the shortcut is added, so later launches skip it.
		if (!Info.getBoolean(this, "has_creat_shotcut")) {
			// 添加桌面快捷方式，如果已经添加过快捷方式则不需要再添加
			APKUtils.addShortcut(this, getPackageName());
			Info.putObject(this, "has_creat_shotcut", true);
		}
		ApkListener.showUpdateNotify(this);
	}

	// 自身更新包下载完成后自动安装
	@Override
	protected void update(Intent intent) {
		super.update(intent);
		long downloadId = intent
				.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		// A broadcast without the extra yields 0 and is skipped. Only the download whose id
		// matches the stored "update_id" is installed, so other finished downloads pass through.
		if (downloadId != 0
				&& Info.getLong(this, "update_id") == downloadId) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				String filePath = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				APKUtils.installAPK(this, filePath);
				// The key is cleared only after a row was found and installation started, so a
				// failed query leaves it for a later broadcast.
				Info.clearKey(this, "update_id");
			}
			// Closed on both paths, whether or not the query returned a row.
			c.close();
		}
	}

	/**
	 * Posts result=count with the installed-app string and stores the parsed reply as the
	 * "update_count" preference. A reply that is not a plain integer, or a network failure, leaves
	 * the previous stored count unchanged.
	 */
	public static void checkForUpdateCount(final Context context,
			MyApplication myapplication) {
		RequestParams param = new RequestParams();
		param.put("result", "count");
		param.put("params", myapplication.getAllInstlledString());
		System.out.println(AsyncHttpClient.getUrlWithQueryString(
				"http://market.api.gamecenter.example/app/checkUpdate.html", param));
		new AsyncHttpClient().post("http://market.api.gamecenter.example/app/checkUpdate.html", param,
				new AsyncHttpResponseHandler() {
					@Override
					protected void handleFailureMessage(Throwable arg0,
							String arg1) {
						super.handleFailureMessage(arg0, arg1);
					}

					@Override
					protected void handleSuccessMessage(int statusCode,
							String result) {
						super.handleSuccessMessage(statusCode, result);

						try {
							int updateCount = Integer.parseInt(result);
							Info.putObject(context, "update_count",
									updateCount);
						} catch (Exception e) {
						}
					};
				});
	}

	@Override
	protected void initData() {
		initMenu(0);
		Intent intent = new Intent(this, TrafficCounterService.class);
		startService(intent);
		intent = new Intent("com.solnevio.gamecenter.services.IDownloadService");
		intent.putExtra("type", 2);
		startService(intent);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.main_container);
	}

	/**
	 * The overloads build on each other: this one sets "url" plus a "params" bundle asking for
	 * page "1" with size "20". For example creatArgs(listUrl, "new") gives {url: listUrl, params:
	 * {page: "1", size: "20", dataFlag: "new"}}, and the three-argument form also adds a top-level
	 * "flag".
	 */
	public Bundle creatArgs(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		Bundle params = new Bundle();
		params.putString("page", String.valueOf(1));
		params.putString("size", String.valueOf(20));
		args.putBundle("params", params);
		return args;
	}

	public Bundle creatArgs(String url, String dataFlag) {
		Bundle args = creatArgs(url);
		// dataFlag goes inside the nested params bundle, unlike flag, which sits beside url.
		args.getBundle("params").putString("dataFlag", dataFlag);
		return args;
	}

	public Bundle creatArgs(String url, String dataFlag, String flag) {
		Bundle args = creatArgs(url, dataFlag);
		args.putString("flag", flag);
		return args;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_result;
		// Back is routed to exit() and super is not called, so the default back handling does not
		// close the activity on the first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			super_result = false;
		} else {
			super_result = super.onKeyDown(keyCode, event);
		}
		return super_result;
	}

	public void exit() {
		long currentTime = System.currentTimeMillis();
		// With DOUBLE_PRESS_INTERVAL at 2000 ms: a press at 10000 after one at 7000 (gap 3000)
		// only shows the toast and records 10000; a press at 11500 (gap 1500) goes on to close or
		// hide the app.
		if (currentTime - lastPressTime > DOUBLE_PRESS_INTERVAL) {
			Toast.makeText(this, getString(R.string.toast_press_back),
					Toast.LENGTH_SHORT).show();
		} else {
			// While downloads are in progress the app is hidden instead of finished, so downloads
			// keep running. The early return leaves lastPressTime unchanged, so the next press
			// inside the window hides it again.
			if (myApplication.getDownloadingCounts() > 0) {
				APKUtils.tryHideApp(this);
				return;
			} else {
				finish();
			}
		}
		lastPressTime = currentTime;
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// The same intent is used to deliver the type-7 command and then to stop the download
		// service.
		Intent i = new Intent("com.solnevio.gamecenter.services.IDownloadService");
		i.putExtra("type", 7);
		startService(i);
		stopService(i);
		((MyApplication) getApplication()).clear();
		super.onDestroy();
		// Ends the whole process after normal teardown, so any other activity or service in it
		// goes too.
		System.exit(0);
	}

	@Override
	public void unRegisterBroadcast(Handler hanlder) {
		// Removes the handler only if present, so unregistering an unknown handler does nothing.
		if (childHandler.contains(hanlder)) {
			childHandler.remove(hanlder);
		}
	}

	@Override
	public void registerBroadcast(Handler handler) {
		childHandler.add(handler);
	}
}
