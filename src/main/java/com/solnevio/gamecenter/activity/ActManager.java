/*
 * Shows app management as two tabs on one ViewPager: installed apps and apps with updates. The
 * updates tab is given the checkUpdate URL with result=list. An intent extra "to" equal to
 * "update" opens the second tab directly. setTabTitle lets callers relabel a tab after creation.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.fragment.FragInstalled;
import com.solnevio.gamecenter.fragment.FragUpdate;

public class ActManager extends MenuBaseActivityBroadcast {
	private ViewPager viewPager;
	private MyApplication myApplication;
	private ActionBar bar;
	private TabsAdapter tabsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manager);
		myApplication = (MyApplication) getApplication();
		bar = getSupportActionBar();
		bar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_TABS);
		bar.setTitle(R.string.app_manager);

		// viewPager comes from findView(); the adapter needs it set before this point.
		tabsAdapter = new TabsAdapter(this, viewPager);
		tabsAdapter.addTab(bar.newTab().setText("已安装"), FragInstalled.class, null);
		Bundle args = new Bundle();
		args.putString("url", "http://market.api.gamecenter.example/app/checkUpdate.html");
		Bundle params = new Bundle();
		params.putString("result", "list");
		args.putBundle("params", params);
		tabsAdapter.addTab(bar.newTab().setText("有升级"), FragUpdate.class, args);
		// hasExtra is checked first so getStringExtra cannot return null for the equals call.
		if (getIntent().hasExtra("to")) {
			if (getIntent().getStringExtra("to").equals("update"))
				viewPager.setCurrentItem(1);
		}
	}

	/**
	 * position is the zero-based tab index in add order: 0 for installed, 1 for updates.
	 */
	public void setTabTitle(int position, String title) {
		bar.getTabAt(position).setText(title);
	}

	@Override
	protected void initData() {
		initMenu(5);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.main_container);
	}
}
