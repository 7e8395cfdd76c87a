/*
 * Builds a tabbed screen of five action-bar tabs backed by a ViewPager through TabsAdapter; each
 * tab names a fragment class and an optional argument Bundle. Tabs are added in the order
 * recommended, newest, essentials, categories and ranking, so tab indexes 0 to 4 follow that
 * order. After recreation, a saved "tab" index reselects one of them.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.fragment.FragAds;
import com.solnevio.gamecenter.fragment.FragGrid;
import com.solnevio.gamecenter.fragment.FragList;
import com.solnevio.gamecenter.fragment.FragNeces;

public class ActSoft extends MenuBaseActivityBroadcast {
	private ViewPager viewPager;
	private TabsAdapter tabsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.find_soft);
		setContentView(R.layout.act_main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// viewPager is read here, so findView must already have assigned it, or the adapter gets
		// null.
		tabsAdapter = new TabsAdapter(this, viewPager);

		tabsAdapter = new TabsAdapter(this, viewPager);
		tabsAdapter.addTab(actionBar.newTab().setText("推荐"), FragAds.class, null);

		// List tabs pass a url plus a nested params Bundle; this one asks for dataFlag new, page 1
		// and size 20.
		Bundle bundles = new Bundle();
		bundles.putString("url", "http://market.api.appmarket.example/soft/list.html");
		Bundle params = new Bundle();
		params.putString("dataFlag", "new");
		params.putString("page", "1");
		params.putString("size", "20");
		bundles.putBundle("params", params);

		tabsAdapter.addTab(actionBar.newTab().setText("最新"), FragList.class, bundles);

		tabsAdapter.addTab(actionBar.newTab().setText("必备"), FragNeces.class, null);

		// The categories tab gets a url and a flag of soft instead of a params Bundle.
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://market.api.appmarket.example/cat/soft.html");
		bundle.putString("flag", "soft");
		tabsAdapter.addTab(actionBar.newTab().setText("分类"), FragGrid.class, bundle);

		// The ranking tab uses the same url as the newest tab and differs only in dataFlag
		// all_top.
		Bundle bundleTop = new Bundle();
		bundleTop.putString("url", "http://market.api.appmarket.example/soft/list.html");
		Bundle paramsTop = new Bundle();
		paramsTop.putString("dataFlag", "all_top");
		paramsTop.putString("page", "1");
		paramsTop.putString("size", "20");
		bundleTop.putBundle("params", paramsTop);

		tabsAdapter.addTab(actionBar.newTab().setText("排行"), FragList.class, bundleTop);

		// Runs only on recreation; e.g. a saved tab of 4 reselects the ranking tab, and a missing
		// key reads as 0, the recommended tab.
		if (savedInstanceState != null) {
			int savedNavIndex = savedInstanceState.getInt("tab");
			actionBar.setSelectedNavigationItem(savedNavIndex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		this.getSupportMenuInflater().inflate(R.menu.act_main, menu);

		return true;
	}

	@Override
	protected void initData() {
		initMenu(1);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.main_container);
	}

}
