/*
 * A single non-paged list of "necessary" apps, shown in a sticky-header list view. onCreateView
 * inflates the layout and finds the list but returns the base fragment's view, and
 * onActivityCreated then installs that layout as content, builds the adapter and calls getData. A
 * reply is parsed into group objects, flattened through NessListApp.initItem into listApps, and
 * checked for updates and download status before redrawing. A handler registered with the hosting
 * activity on resume passes download broadcasts to DownloadUtils, and the fragment's own HTTP
 * client is shut down on destroy.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.NecesListAdapter;
import com.solnevio.gamecenter.fragment.base.BaseFragment;
import com.solnevio.gamecenter.item.NecesListAppTemp;
import com.solnevio.gamecenter.item.NessListApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragNeces extends BaseFragment {
	private StickyListHeadersListView list;
	private View mContentView;
	/**
	 * Created in onCreate; its connection manager is shut down in onDestroy.
	 */
	public AsyncHttpClient client;
	private NecesListAdapter adapter;
	/**
	 * Flat rows shown by the adapter, rebuilt from necesListAppTemps on each successful load.
	 */
	private ArrayList<NessListApp> listApps;
	private MyApplication myApplication;
	private List<NecesListAppTemp> necesListAppTemps;
	private Handler mHanlder = new Handler() {
		// Only download broadcasts are handled; every other message is ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:     //下载广播
				Intent intent = (Intent) msg.obj;
				DownloadUtils.handleIntent(intent, listApps, getActivity(), adapter);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout inflated in onCreateView is placed into the base fragment's content area
		// here.
		setContentView(mContentView);
		myApplication = (MyApplication) getActivity().getApplication();
		listApps = new ArrayList<NessListApp>();
		adapter = new NecesListAdapter(getActivity(),listApps);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				Intent intent = new Intent(getActivity(), ActDetails.class);
				// The clicked position is used as the adapter index without any offset.
				int id = adapter.getItem(postion).getId();
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		getData();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new AsyncHttpClient();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.frag_neces, container, false);
		list = (StickyListHeadersListView) mContentView.findViewById(R.id.frag_neces_list);
		// The inflated layout is not returned here; it is attached later through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	public void getData(){
		// Content stays hidden until the reply sets an error state or shows the list.
		setContentShown(false);
		// Every request asks with size "3" and no page number.
		RequestParams params = new RequestParams("size", "3");
		client.get("http://market.api.site.example/soft/list-need.html",params, new AsyncHttpResponseHandler(){
			@Override
			protected void handleFailureMessage(Throwable arg0, String arg1) {
				super.handleFailureMessage(arg0, arg1);
				if(getActivity()!=null){
					setNetWorkError(FragNeces.this);
				}
			}
			@Override
			protected void handleSuccessMessage(int arg0, String arg1) {
				super.handleSuccessMessage(arg0, arg1);
				if(getActivity()!=null){
					try {
						// A parse exception is turned into null so that it shows the decode error.
						necesListAppTemps = JSON.parseArray(arg1, NecesListAppTemp.class);
					} catch (Exception e) {
						necesListAppTemps = null;
					}
					if(necesListAppTemps==null){
						setDecodeError(FragNeces.this);
					}else{
						setContentEmpty(false);
						setContentShown(true);
						// Each load replaces the whole list.
						listApps.clear();
						listApps.addAll(NessListApp.initItem(necesListAppTemps));
						myApplication.checkforUpdate(listApps);
						checkForDownloadList(listApps);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// The analytics event is logged on every call, before the asynchronous reply arrives and
		// whatever its result.
		MobclickAgent.onEvent(getActivity(), "need_list_get");
	}
	@Override
	protected void doRefresh() {
		// A refresh repeats the full load.
		getData();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
		}
		// Errors while shutting the client down are ignored.
		try {
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {}
	}
	private void checkForDownloadList(List<NessListApp> list) {
		for (NessListApp app : list) {
			checkForDownload(app);
		}
	}
	private void checkForDownload(NessListApp nListApp) {
		nListApp.setAppStatus(myApplication.getDownloadStatus(nListApp));
	}
	@Override
	public void onResume() {
		System.out.println("onResume");
		// The handler is added to whichever broadcast base the activity extends, and
		// MenuBaseActivityBroadcast is checked first; it is removed again in onDestroy.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
		}
		super.onResume();
	}
}
