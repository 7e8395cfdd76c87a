/*
 * Lists installed apps that have updates, and keeps the count in tab 1 of ActManager. onCreate
 * builds the URL, the parameters and the list from the arguments. Each request POSTs the
 * installed-app string from MyApplication and parses the reply as a JSON array of UpdateApp.
 * Results replace or extend the list, their update and download status is set, and the tab title
 * is redrawn with the row count. While resumed, the Handler applies download intents and drops a
 * row when its package is removed. onDestroy unregisters the handler and shuts down the HTTP
 * client's connection manager.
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActManager;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.UpdateApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class FragUpdate extends BaseListFragment {
	/**
	 * Message code this fragment's Handler checks for download intents, used in place of
	 * DynamicReceiver's download code.
	 */
	public final static int MSG_WHAT_DOWNLOAD = 1000;
	
	private int Page = 1;
	private String Url;
	private RequestParams params;
	/**
	 * Holds UpdateApp rows; checkForDownloadList accepts any ListApp subtype, so this list can be
	 * passed straight to it.
	 */
	private ArrayList<UpdateApp> listApp;
	private ListAppAdapter listAppAdapter;

	private MyApplication myApplication;

	public static FragUpdate newInstance(Bundle args) {
		FragUpdate f = new FragUpdate();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapter mode 2 is used here, and only pull-to-refresh is enabled, with no last-item or
		// footer paging.
		listAppAdapter = new ListAppAdapter(getActivity(), listApp, 2);
		myApplication = (MyApplication) getActivity().getApplication();
		enableOnRefresh();
		setAdapter(listAppAdapter);

		getRealListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {

						// Unlike the search list, there is no empty-adapter check before reading
						// position minus the header row.
						Intent intent = new Intent(getActivity(),
								ActDetails.class);
						// list positions are shifted by one header row
						int id = listAppAdapter.getItem(position - 1).getId();
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});
		doRefresh();
	}

	@Override
	protected void doRefresh() {
		// The content is hidden first, so a loading state shows until the reply arrives.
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
	public void getData(final int page, final String url,
			final RequestParams params) {
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// The installed-app string from myApplication replaces the "params" value on every call,
		// so getData works only after onActivityCreated has set myApplication.
		params.put("params", myApplication.getAllInstlledString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String response) {
				super.handleFailureMessage(error, response);
				if (getActivity() == null) {
					return;
				}
				sendEmptyMessage(ACTION_GET_DATA_FAILED);
				// Page 1 failures show a full error view; later pages only toast. In both cases
				// the tab title loses its count.
				if (page == 1) {
					setNetWorkError(FragUpdate.this);
				} else {
					Toast.makeText(getActivity(),
							R.string.net_work_error,
							Toast.LENGTH_SHORT).show();
				}
				if (getActivity() instanceof ActManager) {
					((ActManager) getActivity()).setTabTitle(1, "有升级");
				}
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String response) {
				super.handleSuccessMessage(statusCode, response);
				if (getActivity() == null) {
					return;
				}
				// The success action is sent before parsing, so the loading state ends even when
				// decoding fails.
				sendEmptyMessage(ACTION_GET_DATA_SUCCEES);

				List<UpdateApp> data = null;
				try {
					// A parse exception leaves data null, and that shows the decode error view on
					// any page.
					data = JSON.parseArray(response, UpdateApp.class);
				} catch (Exception e) {
				}
				if (data == null) {
					setDecodeError(FragUpdate.this);
					return;
				} else {
					setContentEmpty(false);
					setContentShown(true);
					// Page 1 replaces the list; later pages append.
					if (page == 1) {
						listApp.clear();
					}
					listApp.addAll(data);
					// An empty result shows the no-update view and resets the tab title to plain
					// text.
					if (listApp.size() == 0) {
						setContentEmpty(true);
						setContentShown(true);
						setEmptyText(R.string.no_update_app,
								R.drawable.download_empty, null);
						if (getActivity() instanceof ActManager) {
							((ActManager) getActivity()).setTabTitle(1, "有升级");
						}
					} else {
						// Each row's update state is set first, then its download status.
						myApplication.checkforUpdateAndSet(listApp);
						checkForDownloadList(listApp);
						// NOMORE is sent when this page added nothing, for example page 2
						// returning [] while page 1 rows remain.
						if (data.size() == 0) {
							sendEmptyMessage(ACTION_GET_DATA_NOMORE);
						} else {
							sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
						}
						if (getActivity() instanceof ActManager) {
							// The tab title carries the row count; with 3 rows the text is
							// followed by "(3)".
							if (listApp.size() > 0) {
								((ActManager) getActivity())
										.setTabTitle(1, "有升级("
												+ listApp.size() + ")");
							} else {
								((ActManager) getActivity()).setTabTitle(1,
										"有升级");
							}
						}
					}
				}
			}

		});
	}

	private void checkForDownloadList(List<? extends ListApp> apps) {
		for (ListApp app : apps) {
			checkForDownload(app);
		}
	}

	/**
	 * Copies MyApplication's download status onto the row.
	 */
	private void checkForDownload(ListApp app) {
		int appStatus = myApplication.getDownloadStatus(app);
		app.setAppStatus(appStatus);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listApp == null) {
			// doRefresh sets the page to 1 before the first request; all of this runs only while
			// the list has not been built.
			Page = 0;
			Url = getArguments() != null ? getArguments().getString("url")
					: "http://www.gamecenter.example";
			Bundle bundle = null;
			if(getArguments() != null){
				bundle = getArguments().getBundle("params");
			}
			
			params = new RequestParams();
			if (bundle != null) {
				// Every bundle entry becomes a string request parameter.
				for (String key : bundle.keySet()) {
					params.put(key, bundle.getString(key));
				}
			}
			listApp = new ArrayList<UpdateApp>();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_DOWNLOAD:
				Intent intent = (Intent) msg.obj;
				DownloadUtils.handleIntent(intent, listApp, getActivity(), listAppAdapter);
				break;
			case DynamicReceiver.MSG_WHAT_APP_REMOVE:
				try {
					String packageName = ((Intent)msg.obj).getStringExtra("packageName");
					System.out.println("FragUpdate get update = " + packageName);
					for (int i = 0; i < listApp.size(); i++) {
						if(listApp.get(i).getPackageName().equals(packageName)){
							listApp.remove(i);
							break;
						}
					}

					if (getActivity() instanceof ActManager) {
						if (listApp.size() > 0) {
							((ActManager) getActivity()).setTabTitle(1, "有升级("
									+ listApp.size() + ")");
						} else {
							((ActManager) getActivity()).setTabTitle(1, "有升级");
						}
					}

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
		// Reverses the doGetMore increment, so the next load-more repeats the failed page.
		Page--;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast)getActivity()).unRegisterBroadcast(handler);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast)getActivity()).unRegisterBroadcast(handler);
		}
		try {
			// Shuts down the client's connection manager, ignoring any exception.
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		// The handler is registered on every resume, and download statuses are refreshed once the
		// adapter exists.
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
