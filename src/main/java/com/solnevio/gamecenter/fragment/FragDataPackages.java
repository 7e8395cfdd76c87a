/*
 * Fetches a list of data packages from the URL and parameters in the fragment arguments. Each
 * package becomes a ListApp row for the list adapter, and each row is marked with its download
 * status from the application object. Only refresh is enabled: doGetMore is empty and getData
 * ignores its page argument. On a failure or an unparseable response the list shows an empty view,
 * and the fragment is passed along with it; its onClick runs doRefresh again.
 */
package com.solnevio.gamecenter.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.DataPackage;
import com.solnevio.gamecenter.item.ListApp;

import java.util.ArrayList;
import java.util.List;

public class FragDataPackages extends BaseListFragment implements View.OnClickListener {

	private ListAppAdapter listAppAdapter;
	private ArrayList<ListApp> listApp;
	private RequestParams params;
	private String Url;
	private int Page;
	private MyApplication myApplication;
	private AsyncHttpClient client;

	/**
	 * The arguments should hold a "url" string and an optional "params" bundle of string values,
	 * which onCreate reads.
	 */
	public static FragDataPackages newInstance(Bundle args) {

		FragDataPackages f = new FragDataPackages();

		f.setArguments(args);

		return f;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The client, the application object and the adapter are all set up here before doRefresh
		// sends the first request, since the response handler uses myApplication.
		client = new AsyncHttpClient();
		myApplication = (MyApplication) getActivity().getApplication();
		listAppAdapter = new ListAppAdapter(getActivity(), listApp);
		enableOnRefresh();
		setAdapter(listAppAdapter);
		doRefresh();
	}

	@Override
	public void getData(int page, final String url, final RequestParams params) {
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				sendEmptyMessage(ACTION_GET_DATA_FAILED);
				setContentEmpty(true);
				setEmptyText(R.string.net_work_error, R.drawable.icon_weibo, FragDataPackages.this);
				setContentShown(true);
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String data) {
				super.handleSuccessMessage(statusCode, data);
				// The request line is logged from the Url field together with the params passed
				// in.
				System.out.println("request = " + AsyncHttpClient.getUrlWithQueryString(Url, params));
				System.out.println("response = " + data);
				List<DataPackage> listDataPackages = null;
				try {
					listDataPackages = JSON.parseArray(data, DataPackage.class);
				} catch (Exception e) {
				}
				if (listDataPackages != null) {
					// Each successful response rebuilds the list from scratch, so a refresh
					// replaces the rows rather than appending.
					listApp.clear();
					for (DataPackage item : listDataPackages) {
						System.out.println(item.getCpuName());
						ListApp app = new ListApp();
						app.setId(item.getId());
						// cpuName is shown as the short name and description as the short
						// description.
						app.setShortName(item.getCpuName());
						app.setShortDesc(item.getDescription());
						app.setFileSize(item.getFileSize());
						app.setFilePath(item.getFilePath());
						listApp.add(app);
					}

					setContentEmpty(false);
					setContentShown(true);
					// Statuses are set after all rows exist and before the success message, so the
					// adapter refresh already sees them.
					checkForDownloadList(listApp);
					sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
				} else {
					setContentEmpty(true);
					setEmptyText(R.string.other_error_refresh, R.drawable.icon_weibo, FragDataPackages.this);
					setContentShown(true);
				}
			}

		});

	}

	private void checkForDownloadList(List<ListApp> Apps) {
		for (ListApp listApp : Apps) {
			checkForDownload(listApp);
		}
	}

	private void checkForDownload(ListApp listApp) {
		// Asks the application for the current download state of this entry and stores it on the
		// row.
		listApp.setAppStatus(myApplication.getDownloadStatus(listApp));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Url = getArguments() != null ? getArguments().getString("url") : "http://www.solnevio.cn";
		Bundle bundle = getArguments() != null ? getArguments().getBundle("params") : null;

		params = new RequestParams();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Every bundle value is read as a string and put into params, which every refresh
				// reuses.
				params.put(key, bundle.getString(key));
			}
		}
		listApp = new ArrayList<ListApp>();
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
	protected void doRefresh() {
		// Hides the content first, so the list stays hidden until a handler shows it again.
		setContentShown(false);
		getData(Page, Url, params);

	}

	@Override
	protected void doGetMore() {

	}

	@Override
	public void onClick(View arg0) {
		// Any click on this listener runs a full reload.
		doRefresh();
	}
}
