/*
 * Shows the hot search keywords in a pull-to-refresh grid and hands a tapped keyword to
 * ActSearch.showSearch. Arguments read in onCreate give the URL and query params, and
 * onActivityCreated builds the adapter over hotKeys and starts the first fetch. Every call to
 * getData also replaces the playing_View container with a BaseHorizontalListFragment that loads a
 * list of apps being played.
 */
package com.solnevio.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.adapter.HotKeyAdapter;
import com.solnevio.gamecenter.fragment.base.BaseGridFragment;
import com.solnevio.gamecenter.fragment.base.BaseHorizontalListFragment;
import com.solnevio.gamecenter.item.HotKey;

import java.util.ArrayList;
import java.util.List;

public class FragHotSearch extends BaseGridFragment implements
		AdapterView.OnItemClickListener {

	private String Url;
	private RequestParams params;
	private HotKeyAdapter listAppAdapter;

	public FragHotSearch() {
	}

	private ArrayList<HotKey> hotKeys;

	public static FragHotSearch newInstance(Bundle args) {
		FragHotSearch f = new FragHotSearch();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is made here, not in onCreate, but it wraps the hotKeys list that onCreate
		// created, so onCreate must run first.
		listAppAdapter = new HotKeyAdapter(getActivity(), hotKeys);

		enableOnRefresh();

		setAdapter(listAppAdapter);

		// This fragment handles taps on the grid inside the pull-to-refresh view.
		getPullToRefreshView().getRefreshableView().setOnItemClickListener(this);
		doRefresh();
	}

	@Override
	protected void doRefresh() {
		setContentShown(false);
		getData(Url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates frag_hot_key and stores the pull-to-refresh grid in the inherited fields; the
		// view returned is the one super.onCreateView returns.
		mContentView = inflater
				.inflate(R.layout.frag_hot_key, container, false);
		mPullRefreshGridView = (PullToRefreshGridView) mContentView
				.findViewById(R.id.pull_refresh_list);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void getData(String url) {
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		System.out.println(AsyncHttpClient.getUrlWithQueryString(url, params));
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				if (getActivity() != null) {
					// Unlike FragGrid, a network failure here also posts ACTION_GET_DATA_FAILED.
					setNetWorkError(FragHotSearch.this);
					sendEmptyMessage(ACTION_GET_DATA_FAILED);
				}
			}

			@Override
			protected void handleSuccessMessage(int severCode, String content) {
				super.handleSuccessMessage(severCode, content);
				if (getActivity() != null) {
					List<HotKey> lstapp = null;
					try {
						lstapp = JSON.parseArray(content,
								HotKey.class);
					} catch (Exception e) {
					}
					// A parse exception or a null result is shown as a decode error; hotKeys is
					// replaced only when parsing succeeds.
					if (lstapp == null) {
						setDecodeError(FragHotSearch.this);
					} else {
						setContentEmpty(false);
						setContentShown(true);

						hotKeys.clear();
						hotKeys.addAll(lstapp);
						sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
					}
				}
			}

		});
		// This runs as soon as the request starts, not when it ends, so the playing list loads
		// even if the keywords fail, and each refresh puts in a new fragment.
		showAllPlaying();
	}

	@Override
	protected void getDataPre() {

	}

	@Override
	protected void getDataSuccess() {
		listAppAdapter.notifyDataSetChanged();
	}

	@Override
	protected void getDataFailed() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Url = getArguments() != null ? getArguments().getString("url") : "http://www.gamestore.example";
		Bundle param = getArguments() != null ? getArguments().getBundle("params") : null;
		params = new RequestParams();
		if(param != null){
			for(String key : param.keySet()){
				params.put(key, param.getString(key));
			}
		}
		hotKeys = new ArrayList<HotKey>();

	}

	private void showAllPlaying() {
		System.out.println("showAllPlaying");
		Bundle args = new Bundle();
		args.putString("url",
				"http://market.api.gamestore.example/app/playing.html");
		// The nested "params" bundle holds String values only, since the receiving fragment reads
		// them with getString; it asks for size "8" and appType "2".
		Bundle params = new Bundle();
		params.putString("size", "8");
		params.putString("appType","2");
		args.putBundle("params", params);
		// The transaction uses the fragment manager that holds this fragment and replaces whatever
		// is in playing_View.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.playing_View,
						Fragment.instantiate(getActivity(),
								BaseHorizontalListFragment.class.getName(),
								args)).commit();
	}

	@Override
	public void onDestroy() {
		try {
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes hotKeys directly, and the cast needs the host activity to be
		// ActSearch.
		String hkey = hotKeys.get(position).hkey;
		((ActSearch)getActivity()).showSearch(hkey);
	}
}
