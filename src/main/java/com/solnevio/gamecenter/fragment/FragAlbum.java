/*
 * Shows a paged list of albums whose endpoint and extra query parameters come from the fragment
 * arguments, using the loading, footer and error machinery of BaseListFragment. doRefresh loads
 * page 1 and doGetMore the next page; each response is parsed with fastjson into albumApps, and
 * success or failure is reported to the base class as messages. Page 1 replaces the list and shows
 * a full error screen on failure, while later pages append and only show a toast. Tapping a row
 * opens ActAlbumList for that album's id.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActAlbumList;
import com.solnevio.gamecenter.adapter.AlbumAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.AlbumApp;

import java.util.ArrayList;
import java.util.List;

public class FragAlbum extends BaseListFragment implements OnItemClickListener {

	private RequestParams params;
	private String Url;
	private AlbumAppAdapter albumAppAdapter;
	private List<AlbumApp> albumApps;
	/**
	 * Page being shown: set to 1 by doRefresh, incremented by doGetMore and rolled back by one on
	 * failure.
	 */
	private int Page;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enableOnRefresh();
		enableOnLastItemVisible();
		enableFooterView();
		setAdapter(albumAppAdapter);
		getRealListView().setOnItemClickListener(this);

		// The first load runs only after the adapter and listeners are in place.
		doRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments it falls back to a fixed default URL and sends no extra parameters;
		// each bundled value is read as a String.
		Url = getArguments() != null ? getArguments().getString("url")
				: "http://www.gamecenter.example";
		Bundle bundle = getArguments() != null ? getArguments().getBundle(
				"params") : null;
		params = new RequestParams();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				params.put(key, bundle.getString(key));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// List and adapter are rebuilt each time the view is created, before the base class builds
		// its list.
		albumApps = new ArrayList<AlbumApp>();
		albumAppAdapter = new AlbumAppAdapter(getActivity(), albumApps);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 数据
	@Override
	protected void getDataPre() {
	}

	@Override
	protected void getDataSuccess() {
		albumAppAdapter.notifyDataSetChanged();
	}

	@Override
	protected void getDataFailed() {
		// Rolls back the increment so the next scroll asks for the same page again: if page 3
		// fails, Page returns to 2 and the next doGetMore requests 3.
		Page--;
	}

	// 刷新
	@Override
	protected void doRefresh() {
		setContentShown(false);
		Page = 1;
		getData(Page, Url, params);
	}

	@Override
	protected void doGetMore() {
		Page++;
		getData(Page, Url, params);
	}

	@Override
	public void getData(final int page, String url, RequestParams params) {
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// Overwrites "page" in the shared params object, so the extra argument values stay and
		// only the page changes between calls.
		params.put("page", page + "");
		client.get(getActivity(), Url, params,
				new AsyncHttpResponseHandler() {
					@Override
					protected void handleFailureMessage(Throwable error,
							String content) {
						super.handleFailureMessage(error, content);
						if (getActivity() == null) {
							return;
						}
						sendEmptyMessage(ACTION_GET_DATA_FAILED);
						// A first-page failure replaces the screen with the network-error state,
						// while a later page keeps the albums already loaded and only shows a
						// toast.
						if (page == 1) {
							setNetWorkError(FragAlbum.this);
						} else {
							Toast.makeText(getActivity(),
									R.string.net_work_error, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						System.out.println(content);
						if (getActivity() == null) {
							return;
						}
						List<AlbumApp> tmp = null;
						try {
							tmp = JSON.parseArray(content, AlbumApp.class);
						} catch (Exception e) {
						}
						if (tmp == null) {
							if (page == 1) {
								setDecodeError(FragAlbum.this);
							} else {
								Toast.makeText(getActivity(),
										R.string.other_error_refresh,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Only a first-page result clears the list; later pages are appended
							// after the rows already there.
							if (page == 1) {
								albumApps.clear();
							}
							setContentEmpty(false);
							setContentShown(true);
							albumApps.addAll(tmp);
							sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActAlbumList.class);
		// Positions count one leading row before the first album, so position 1 maps to
		// albumApps[0].
		intent.putExtra("id", albumApps.get(position - 1).getId());
		getActivity().startActivity(intent);
	}

}
