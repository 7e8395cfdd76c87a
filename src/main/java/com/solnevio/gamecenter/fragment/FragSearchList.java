/*
 * Shows a paged list of search results and keeps each row's update and download status current.
 * onCreate builds the request URL, the query parameters and the backing list once, from the "url"
 * string and "params" bundle in the arguments. onActivityCreated attaches the adapter and the
 * click handler, then starts the first load. getData sends a GET for one page and parses the reply
 * as a Search. It reports the counts to ActSearch and then replaces or extends the list. The Page
 * counter moves with refresh, load-more and failure, and the Handler reacts to download and
 * package broadcasts while the fragment is resumed.
 */
package com.solnevio.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.Search;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class FragSearchList extends BaseListFragment {

	/**
	 * Current page number: doRefresh resets it to 1, doGetMore increments it, and getDataFailed
	 * steps it back.
	 */
	private int Page = 1;
	private String Url;
	/**
	 * Built in onCreate and reused by every request; getData writes the page into it, so it always
	 * holds the last requested page.
	 */
	private RequestParams params;

	/**
	 * Backing list shared with the adapter, so rows change in place; page 1 clears it and later
	 * pages append to it.
	 */
	private ArrayList<ListApp> listApp;

	private ListAppAdapter listAppAdapter;

	private MyApplication myApplication;

	/**
	 * The arguments must contain a "params" bundle, because onActivityCreated reads it without a
	 * null check.
	 */
	public static FragSearchList newInstance(Bundle args) {
		FragSearchList f = new FragSearchList();

		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A "dataFlag" of "top_alone" or "all_top" selects adapter mode 1; any other flag, or no
		// flag, uses the two-argument constructor.
		if (getArguments().getBundle("params").containsKey("dataFlag")) {
			if (getArguments().getBundle("params").getString("dataFlag")
					.equals("top_alone")
					|| getArguments().getBundle("params")
							.getString("dataFlag").equals("all_top")) {
				listAppAdapter = new ListAppAdapter(getActivity(), listApp, 1);
			} else {
				listAppAdapter = new ListAppAdapter(getActivity(), listApp);
			}
		} else {
			listAppAdapter = new ListAppAdapter(getActivity(), listApp);
		}
		// Must be set before doRefresh, because the success path calls checkforUpdate and
		// getDownloadStatus on it.
		myApplication = (MyApplication) getActivity().getApplication();
		enableOnRefresh();
		enableOnLastItemVisible();
		enableFooterView();
		setAdapter(listAppAdapter);
		getRealListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {

						if (listAppAdapter.getCount() >= 1) {
							Intent intent = new Intent(getActivity(),
									ActDetails.class);
							// list positions are shifted by one header row
							int id = listAppAdapter.getItem(position - 1)
									.getId();
							intent.putExtra("id", id);
							startActivity(intent);
						}
					}
				});

		// The first load starts only after the adapter is attached, so its rows have somewhere to
		// show.
		doRefresh();
	}

	@Override
	public void doRefresh() {
		Page = 1;
		getData(Page, Url, params);
	}

	/**
	 * Empties the list and redraws it before the request goes out; doRefresh instead keeps old
	 * rows until page 1 arrives.
	 */
	public void doClearAndRefresh() {
		listApp.clear();
		listAppAdapter.notifyDataSetChanged();
		Page = 1;
		getData(Page, Url, params);
	}

	@Override
	protected void doGetMore() {
		Page++;
		getData(Page, Url, params);
	}

	/**
	 * Only stores the URL and parameters for the next request; call doClearAndRefresh or doRefresh
	 * to apply them.
	 */
	public void setParams(String Url, RequestParams params) {
		this.Url = Url;
		this.params = params;
	}

	@Override
	public void getData(final int page, final String url,
			final RequestParams params) {
		// A detached fragment has no context for the views or toasts below, so no request is sent.
		if (getActivity() == null) {
			return;
		}

		setContentEmpty(false);
		setContentShown(true);
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// The page goes into the shared params under "pi", overwriting the previous value.
		params.put("pi", page + "");

		System.out.println(AsyncHttpClient.getUrlWithQueryString(url, params));
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String response) {
				super.handleFailureMessage(error, response);
				if (getActivity() == null) {
					return;
				}
				sendEmptyMessage(ACTION_GET_DATA_FAILED);
				System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params));
				// A failure on page 1 replaces the list with an error view; a failure on a later
				// page only shows a toast, so loaded rows stay.
				if (page == 1) {
					setNetWorkError(FragSearchList.this);
				} else {
					Toast.makeText(getActivity(),
							R.string.net_work_error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String response) {

				super.handleSuccessMessage(statusCode, response);
				if (getActivity() == null) {
					return;
				}

				Search data = null;
				// A null body or the literal text "null" counts as an empty result with zero
				// counts, not as a decode error.
				if (response != null && !response.equals("null")) {
					try {
						data = JSON.parseObject(response, Search.class);
					} catch (Exception e) {

					}

					// On unparsable JSON or a missing result list, the success action is still
					// sent to end the loading state, but the error view is shown only for page 1.
					if (data == null || data.getResultList() == null) {
						Toast.makeText(getActivity(),
								R.string.other_error_refresh,
								Toast.LENGTH_SHORT).show();
						sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
						if (page == 1) {
							setDecodeError(FragSearchList.this);
						}
						return;
					}

				} else {
					data = new Search();
					data.setGameCount(0);
					data.setResultList(new ArrayList<ListApp>());
					data.setSoftCount(0);
					data.setTotal(0);
				}
				((ActSearch) getActivity()).showCount(data.getTotal(),
						data.getGameCount(), data.getSoftCount());

				// Page 1 replaces the rows; later pages are appended after the rows already
				// loaded.
				if (page == 1) {
					listApp.clear();
				}
				listApp.addAll(data.getResultList());

				if (listApp.size() == 0) {
					setNoContent(R.string.no_about_data, R.drawable.empty_app);
				} else {
					myApplication.checkforUpdate(listApp);
					checkForDownloadList(listApp);
					// A page with fewer than 20 rows ends paging: 20 rows sends SUCCEES so more
					// can load, while 7 rows sends NOMORE.
					if (data.getResultList().size() < 20) {
						sendEmptyMessage(ACTION_GET_DATA_NOMORE);
					} else {
						sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
					}
				}

			}

		});

	}

	/**
	 * Sets each app's status in place from MyApplication's download status.
	 */
	private void checkForDownloadList(List<ListApp> apps) {
		for (ListApp app : apps) {
			checkForDownload(app);
		}
	}

	private void checkForDownload(ListApp app) {
		int appStatus = myApplication.getDownloadStatus(app);
		app.setAppStatus(appStatus);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listApp == null) {
			// doRefresh sets this back to 1 before the first request. State is built when the
			// instance has none yet, also when it is restored from a saved state.
			Page = 0;
			// Without arguments the fixed default URL is used, and the parameters stay empty.
			Url = getArguments() != null ? getArguments().getString("url")
					: "http://www.gamecenter.example";
			Bundle bundle = null;
			if(getArguments() != null){
				bundle = getArguments().getBundle("params");
			}
			
			params = new RequestParams();
			if (bundle != null) {
				// Each entry in the bundle is copied into the request as a string value.
				for (String key : bundle.keySet()) {
					params.put(key, bundle.getString(key));
				}
			}
			listApp = new ArrayList<ListApp>();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:
				Intent intent = (Intent) msg.obj;
				DownloadUtils.handleIntent(intent, listApp, getActivity(), listAppAdapter);
				break;
			case DynamicReceiver.MSG_WHAT_APP_ADD:
			case DynamicReceiver.MSG_WHAT_APP_REMOVE:
				try {
					myApplication.checkforUpdate(listApp);
					checkForDownloadList(listApp);
					listAppAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			}

		}
	};
	
	
	@Override
	protected void getDataPre() {
		
	}

	@Override
	protected void getDataSuccess() {
		listAppAdapter.notifyDataSetChanged();
	}

	@Override
	protected void getDataFailed() {
		// Undoes the increment from doGetMore, so a retry asks for the same page: if page 3 fails,
		// Page returns to 2 and the next load-more asks for 3 again.
		Page--;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is unregistered from whichever broadcast base class the host extends; the
		// menu variant is checked first.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast)getActivity()).unRegisterBroadcast(handler);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast)getActivity()).unRegisterBroadcast(handler);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		// The handler is re-registered on each resume, and statuses are recomputed because
		// downloads may have changed while paused; the adapter is null before onActivityCreated.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast)getActivity()).registerBroadcast(handler);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast)getActivity()).registerBroadcast(handler);
		}
		
		if (listAppAdapter != null) {
			checkForDownloadList(listApp);
			listAppAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}
}
