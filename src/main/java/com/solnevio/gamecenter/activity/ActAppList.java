/*
 * Lists one category through three action-bar tabs: newest, hot and top 100. Each tab is a
 * FragList paged in a ViewPager. The intent extras give the title (name), category id and a flag,
 * and creatArgs turns these into each tab's endpoint and query parameters.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.fragment.FragList;

public class ActAppList extends BaseActivityBroadcast {
	private ViewPager viewPager;
	private TabsAdapter tabsAdapter;
	private String name, id, flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_list);
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		setTitle(name);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// viewPager is read here, so findView must already have assigned it by this point.
		tabsAdapter = new TabsAdapter(this, viewPager);
		tabsAdapter.addTab(actionBar.newTab().setText("最新"), FragList.class, creatArgs(flag, "new"));
		tabsAdapter.addTab(actionBar.newTab().setText("热门"), FragList.class, creatArgs(flag, "hot"));
		tabsAdapter.addTab(actionBar.newTab().setText("top 100"), FragList.class, creatArgs(flag, "top100"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.list_container);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The inherited gestureDetector sees touches only on the first tab, so on the other tabs
		// swipes reach just the pager.
		if (viewPager.getCurrentItem() == 0) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * flag must be non-null. Example: flag "game", dataFlag "hot" gives the game list URL with
	 * dataFlag=hot, page=1, size=20 and catId set to the intent's id. Any other flag selects the
	 * soft list URL.
	 */
	public Bundle creatArgs(String flag, String dataFlag) {
		Bundle args = new Bundle();
		if (flag.equals("game")) {
			args.putString("url", "http://market.api.gamecenter.example/game/list.html");
		} else {
			args.putString("url", "http://market.api.gamecenter.example/soft/list.html");
		}
		Bundle params = new Bundle();
		params.putString("dataFlag", dataFlag);
		params.putString("page", "1");
		params.putString("size", "20");
		params.putString("catId", id);
		args.putBundle("params", params);

		return args;
	}
}
