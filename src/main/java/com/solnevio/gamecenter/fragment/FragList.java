/*
 * Shows a paged app list fetched from the URL and query parameters passed in the fragment
 * arguments, with pull-to-refresh and load-more. onCreate turns the "params" bundle into
 * RequestParams once; doRefresh and doGetMore set Page and call getData, which writes the page
 * number into those params, issues the GET, parses the JSON array into ListApp items and replaces
 * (page 1) or extends listApp. Each load, resume or package broadcast refreshes every item's
 * update and download status through MyApplication before the adapter is notified. While resumed,
 * the handler is registered with the host broadcast activity to receive download and app
 * add/remove messages.
 */
package com.solnevio.gamecenter.fragment;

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
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragList extends BaseListFragment {
	private String Url;
	private RequestParams params;
	private ListAppAdapter listAppAdapter;
	private ArrayList<ListApp> listApp;
	private int Page = 1;
	private MyApplication myApplication;

	public static FragList newInstance(Bundle bundle) {
		FragList f = new FragList();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments holding a "params" bundle; the ranking flags "top_alone", "all_top"
		// and "top100" pick the adapter variant built with the extra argument 1.
		if (getArguments().getBundle("params").containsKey("dataFlag")
				&& (getArguments().getBundle("params").getString("dataFlag")
						.equals("top_alone") || getArguments()
						.getBundle("params").getString("dataFlag")
						.equals("all_top")
				|| getArguments().getBundle("params").getString("dataFlag")
						.equals("top100"))) {
			listAppAdapter = new ListAppAdapter(getActivity(), listApp, 1);
		} else {
			listAppAdapter = new ListAppAdapter(getActivity(), listApp);
		}
		myApplication = (MyApplication) getActivity().getApplication();
		enableOnRefresh();
		enableOnLastItemVisible();
		enableFooterView();
		setAdapter(listAppAdapter);
		getRealListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (listAppAdapter.getCount() >= 1) {
					Intent intent = new Intent(getActivity(), ActDetails.class);
					// List positions run one row ahead of the adapter's items, so position 1 maps
					// to item 0.
					int id = listAppAdapter.getItem(position - 1).getId();
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		doRefresh();
	}

	@Override
	protected void doRefresh() {
		// A refresh always restarts from the first page.
		Page = 1;
		getData(Page, Url, params);
	}

	@Override
	protected void doGetMore() {
		// Incremented before the request, so the request asks for the next page.
		Page++;
		getData(Page, Url, params);
	}

	public void setParams(String Url, RequestParams params) {
		this.Url = Url;
		this.params = params;
	}


	@Override
	public void getData(final int page, String url, final RequestParams params) {
		setContentEmpty(false);
		setContentShown(true);
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// The page number is written into the params object, replacing the previous page's value;
		// lists given "pi" (the search tabs) page by it.
		params.put(getArguments().getBundle("params").containsKey("pi") ? "pi" : "page", page + "");
		System.out.println(AsyncHttpClient.getUrlWithQueryString(url, params));
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleSuccessMessage(int statusCode, String response) {
				super.handleSuccessMessage(statusCode, response);
				System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params) + "=" + response);
				if (getActivity() != null) {
					List<ListApp> data = null;
					try {
						// A parse exception leaves data null and is handled like a null result.
						data = JSON.parseArray(response, ListApp.class);
					} catch (Exception e) {
					}
					if (data == null) {
						Toast.makeText(getActivity(), R.string.other_error_refresh, Toast.LENGTH_SHORT).show();
						sendEmptyMessage(ACTION_GET_DATA_FAILED);
						// Only a failed first page swaps in the full decode-error view; later
						// pages keep the rows already shown and just toast.
						if (page == 1) {
							setDecodeError(FragList.this);
						}
					} else {
						// Page 1 replaces the list, later pages append to it.
						if (page == 1) {
							listApp.clear();
						}
						listApp.addAll(data);
						if (listApp.size() == 0) {
							setNoContent(R.string.no_about_data, R.drawable.empty_app);
						} else {
							myApplication.checkforUpdate(listApp);
							checkForDownloadList(listApp);
							// A page with fewer than 20 items is treated as the last, e.g. 13
							// items send NOMORE while 20 send SUCCEES.
							if (data.size() < 20) {
								sendEmptyMessage(ACTION_GET_DATA_NOMORE);
							} else {
								sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
							}
						}
					}
				}
			}

			@Override
			protected void handleFailureMessage(Throwable arg0, String response) {
				super.handleFailureMessage(arg0, response);
				if (getActivity() != null) {
					sendEmptyMessage(ACTION_GET_DATA_FAILED);
					System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params));
					// Same split as a decode error: full network-error view for page 1, a toast
					// for later pages.
					if (page == 1) {
						setNetWorkError(FragList.this);
					} else {
						Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Analytics events depend on dataFlag; the type attribute is software when the URL
		// contains "soft", otherwise game, and "big" sends no attributes.
		if (getArguments().getBundle("params").containsKey("dataFlag")) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (Url.contains("soft")) {
				map.put("类型", "软件");
			} else {
				map.put("类型", "游戏");
			}
			if (getArguments().getBundle("params").getString("dataFlag").equals("new")) {
				MobclickAgent.onEvent(getActivity(), "new_list_get", map);
			} else if (getArguments().getBundle("params").getString("dataFlag").equals("big")) {
				MobclickAgent.onEvent(getActivity(), "big_list_get");
			} else if (getArguments().getBundle("params").getString("dataFlag").equals("top_alone")) {
				MobclickAgent.onEvent(getActivity(), "rank_list_get", map);
			}
		}
	}

	/**
	 * Copies MyApplication's download status onto every item so rows show current download state.
	 */
	private void checkForDownloadList(List<ListApp> apps) {
		for (ListApp app : apps) {
			checkForDownload(app);
		}
	}

	private void checkForDownload(ListApp app) {
		app.setAppStatus(myApplication.getDownloadStatus(app));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only when listApp has not been built yet, so params and the list are set up once
		// per instance.
		if (listApp == null) {
			// Overwritten with 1 by doRefresh before the first request goes out.
			Page = 0;
			Url = getArguments() != null ? getArguments().getString("url")
					: "http://www.appstore.example";
			Bundle bundle = getArguments() != null ? getArguments().getBundle("params") : null;
			params = new RequestParams();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					params.put(key, bundle.getString(key));
				}
			}
			listApp = new ArrayList<ListApp>();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in onResume, for whichever of the two broadcast base
		// activities hosts the fragment.
		if (getActivity() instanceof MenuBaseActivityBroadcast) {
			((MenuBaseActivityBroadcast) getActivity())
					.unRegisterBroadcast(handler);
		} else if (getActivity() instanceof BaseActivityBroadcast) {
			((BaseActivityBroadcast) getActivity())
					.unRegisterBroadcast(handler);
		}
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
		// Undoes the last increment, e.g. after a failed load of page 3 Page goes back to 2 and
		// the next load-more asks for page 3 again.
		Page--;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:
				Intent intent = (Intent) msg.obj;
				// Download intents are applied to the matching items in listApp and the adapter by
				// DownloadUtils.
				DownloadUtils.handleIntent(intent, listApp, getActivity(),
						listAppAdapter);
				break;
			case DynamicReceiver.MSG_WHAT_APP_ADD:
			// Installs and removals can change which items have updates or download status, so
			// both are recomputed before redrawing.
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
		if (getActivity() instanceof MenuBaseActivityBroadcast) {
			((MenuBaseActivityBroadcast) getActivity())
					.registerBroadcast(handler);
		} else if (getActivity() instanceof BaseActivityBroadcast) {
			((BaseActivityBroadcast) getActivity())
					.registerBroadcast(handler);
		}
		// The adapter is null until onActivityCreated; once it exists, statuses may have changed
		// while the fragment was away, so they are refreshed on every resume.
		if (listAppAdapter != null) {
			checkForDownloadList(listApp);
			listAppAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
