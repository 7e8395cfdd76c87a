/*
 * A search screen with two tabs, games and software, each holding a FragList inside a TabHost
 * paged by a ViewPager through TabHostAdapter2. The keyword comes from the arguments given to
 * newInstance. onCreate stores them, onCreateView finds the tab host and pager, and
 * onActivityCreated builds both lists with a URL and a search bundle from creatArgs. doSearch
 * later swaps the query on both lists and refreshes them, so it relies on onActivityCreated having
 * created them.
 */
package com.solnevio.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.TabHostAdapter2;

public class FragSearch extends SherlockFragment {
	private Bundle params;
	TabHost mTabHost;
	private FragList gameFragList;
	private FragList softFragList;
	
	TabHostAdapter2 mTabsAdapter;
	public ViewPager mViewPager;

	/**
	 * The arguments are read in onCreate, and their "keyword" entry seeds both tabs.
	 */
	public static FragSearch newInstance(Bundle args) {
		FragSearch fragSearch = new FragSearch();
		fragSearch.setArguments(args);
		return fragSearch;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated");
		mTabHost.setup();
		mTabsAdapter = new TabHostAdapter2(getSherlockActivity(), mTabHost,
				mViewPager);
		gameFragList = new FragList();
		// Each tab gets its own search URL but the same keyword.
		gameFragList.setArguments(creatArgs("http://newsearch.site.example/search/game.do",params.getString("keyword")));
		mTabsAdapter.addTab(mTabHost.newTabSpec("game").setIndicator(
				"游戏"), gameFragList,
				null);
		softFragList = new FragList();
		softFragList.setArguments(creatArgs("http://newsearch.site.example/search/soft.do",params.getString("keyword")));
		mTabsAdapter.addTab(mTabHost.newTabSpec("soft").setIndicator(
				"软件"), softFragList,
				null);
		TabWidget tabs = mTabHost.getTabWidget();
		// Every tab indicator added above gets the same background drawable.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i)
					.setBackgroundResource(R.drawable.tabindicator);
		}
	}
	
	/**
	 * num is the tab index in the order added, so 0 is games and 1 is software.
	 */
	public void setTabTitle(int num,String title){
		TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(num).findViewById(android.R.id.title);
		textView.setText(title);
	}
	
	public Bundle creatArgs(String url,String keyword){
		// With a URL but no keyword, no arguments are built and null is returned.
		if(url !=null && keyword==null)
			return null;
		Bundle args = new Bundle();
		args.putString("url", url);
		Bundle params = new Bundle();
		// Values are strings: page index 1 and 20 results per page.
		params.putString("pi", "1");
		params.putString("pageSize", "20");
		// Surrounding spaces are trimmed from the keyword before it is sent.
		params.putString("keyword", keyword.trim());
		args.putBundle("params", params);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onActivityCreated, which reads the keyword from it.
		params = this.getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.frag_search, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		return view;

	}

	@Override
	public void onDestroy() {
		System.out.println("FragSearch onDestroy");
		super.onDestroy();

	}
	
	public void doSearch(String keyword){
		// One parameter object is built and given to both lists, so both search with the same page
		// index, page size and trimmed keyword.
		RequestParams p = new RequestParams();
		p.put("pi", "1");
		p.put("pageSize", "20");
		p.put("keyword", keyword.trim());
		gameFragList.setParams("http://newsearch.site.example/search/game.do", p);
		// Each list reloads at once with its new URL and parameters.
		gameFragList.doRefresh();
		softFragList.setParams("http://newsearch.site.example/search/soft.do", p);
		softFragList.doRefresh();
	}
}
