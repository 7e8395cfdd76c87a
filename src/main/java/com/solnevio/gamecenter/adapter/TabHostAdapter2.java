package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Joins a TabHost's tabs to a ViewPager of fragment instances: tapping a tab shows its page and
 * swiping a page selects its tab.
 */
public class TabHostAdapter2 extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * The tabs only switch pages; their own content is an empty view.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	public TabHostAdapter2(SherlockFragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Adds the tab with this fragment as its page; args (when not null) become its arguments.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mTabHost.getContext()));
		if (args != null) {
			fragment.setArguments(args);
		}
		mFragments.add(fragment);
		mTabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab moves focus to the tab strip; keep the focus where it was.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
