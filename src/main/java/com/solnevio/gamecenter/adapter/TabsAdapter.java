package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Joins the action bar's tabs to a ViewPager: each added tab is one page, and selecting a tab or
 * swiping a page keeps the other in step.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private final Fragment fragment;

		TabInfo(Class<?> clss, Bundle args, Fragment fragment) {
			this.clss = clss;
			this.args = args;
			this.fragment = fragment;
		}
	}

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * A page made from the class with these arguments.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		addTab(tab, new TabInfo(clss, args, null));
	}

	/**
	 * A page showing this fragment; args (when not null) become its arguments.
	 */
	public void addTab(ActionBar.Tab tab, Fragment fragment, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		addTab(tab, new TabInfo(fragment.getClass(), args, fragment));
	}

	private void addTab(ActionBar.Tab tab, TabInfo info) {
		tab.setTag(info);
		tab.setTabListener(this);
		mTabs.add(info);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		if (info.fragment != null) {
			return info.fragment;
		}
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mActionBar.getSelectedNavigationIndex() != position) {
			mActionBar.setSelectedNavigationItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Object tag = tab.getTag();
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i) == tag && mViewPager.getCurrentItem() != i) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
