/*
 * Loads a grid of categories from the URL given in the arguments and opens ActAppList when one is
 * tapped. onCreate reads "url", the "params" bundle and "flag", with defaults, and builds the list
 * and adapter. onActivityCreated attaches them and starts the first fetch. A successful reply
 * parsed as CatGridApp JSON replaces the list and posts ACTION_GET_DATA_SUCCEES; the
 * getDataSuccess override then notifies the adapter.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.activity.ActAppList;
import com.solnevio.gamecenter.fragment.base.GridFragment;
import com.solnevio.gamecenter.item.CatGridApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragGrid extends GridFragment {

	private String Url;
	private RequestParams params;
	private com.solnevio.gamecenter.adapter.CatGridAppAdapter listAppAdapter;

	public FragGrid() {
	}

	private ArrayList<CatGridApp> listApp;

	public static FragGrid newInstance(Bundle args) {
		FragGrid f = new FragGrid();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setAdapter(listAppAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ActAppList.class);
				// The category id is sent as a String (id + ""), along with the name and the flag
				// this fragment was created with.
				intent.putExtra("name", listApp.get(position).getName());
				intent.putExtra("flag", flag);
System.out.println("id = " + listApp.get(position).getId());
				intent.putExtra("id", listApp.get(position).getId() + "");
				startActivity(intent);

				// The analytics event "cat_click" records the tapped category name.
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("名字", listApp.get(position).getName());
				MobclickAgent.onEvent(getActivity(), "cat_click", hm);
			}
		});
		doRefresh();
	}

	@Override
	protected void doRefresh() {
		getData(Url);
	}

	@Override
	protected void getData(String url) {
		// The content is hidden while the request runs; only a successful parse shows it again.
		setContentEmpty(false);
		setContentShown(false);
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				// Replies can arrive after the fragment is detached, so both callbacks skip UI
				// work when there is no activity.
				if (getActivity() != null) {
					setNetWorkError(FragGrid.this);
				}
			}

			@Override
			protected void handleSuccessMessage(int severCode, String content) {
				super.handleSuccessMessage(severCode, content);
				if (getActivity() != null) {
					List<CatGridApp> lstapp = null;
					try {
						lstapp = JSON.parseArray(content, CatGridApp.class);
					} catch (Exception e) {
					}
					// A parse exception or a null result is shown as a decode error, and the old
					// items stay because the list is cleared only on success.
					if (lstapp == null) {
						setDecodeError(FragGrid.this);
					} else {
						setContentEmpty(false);
						setContentShown(true);

						listApp.clear();
						listApp.addAll(lstapp);
						sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
					}
				}
			}

		});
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

	private String flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the fragment falls back to a default URL, no params and flag "game".
		Url = getArguments() != null ? getArguments().getString("url")
				: "http://www.gamestore.example";
		Bundle param = getArguments() != null ? getArguments().getBundle(
				"params") : null;
		params = new RequestParams();
		// Each value is read with getString, so a non-String value in the params bundle is put as
		// null.
		if (param != null)
			for (String key : param.keySet()) {
				params.put(key, param.getString(key));
			}
		flag = getArguments() != null ? getArguments().getString("flag")
				: "game";
		listApp = new ArrayList<CatGridApp>();

		listAppAdapter = new com.solnevio.gamecenter.adapter.CatGridAppAdapter(
				getActivity(), listApp);
	}

	@Override
	public void onDestroy() {
		try {
			// The HTTP client's connection manager is shut down when the fragment is destroyed;
			// any failure there is ignored.
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
