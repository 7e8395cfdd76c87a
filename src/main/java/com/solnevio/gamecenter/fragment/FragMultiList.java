/*
 * A paged list of collected apps, loaded from a URL and query given in the fragment arguments,
 * with pull-to-refresh and load-more from the base list fragment. onCreate builds Url and params,
 * onActivityCreated wires the adapter over listApp and calls doRefresh, and getData puts the page
 * number into params, then fills or extends listApp when the reply arrives. listApp is shared by
 * the adapter, the broadcast handler and the delete path, so every change to it is followed by an
 * adapter notify. A menu action opens an action mode with checkboxes. From there selected items
 * are removed locally and their ids are posted to a delete endpoint.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.MultiListAppAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.MultiListApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class FragMultiList extends BaseListFragment {
	/**
	 * url和请求参数
	 */
	private String Url;
	/**
	 * Built once in onCreate and reused for every request; getData overwrites only the "page" key,
	 * so the keys copied from the arguments stay on each call.
	 */
	private RequestParams params;
	/**
	 * 当前页面
	 */
	private int Page = 1;
	/**
	 * listview适配器
	 */
	private MultiListAppAdapter listAppAdapter;

	private MyApplication myApplication;
	/**
	 * 数据
	 */
	private ArrayList<MultiListApp> listApp;
	/**
	 * 刷新 消息机制
	 */
	private Handler mHanlder = new Handler() {
		// Runs for broadcasts forwarded by the hosting activity once onResume has registered this
		// handler.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:     //下载广播
				Intent intent = (Intent) msg.obj;
				// Download progress is matched against listApp by DownloadUtils, which also gets
				// the adapter to redraw.
				DownloadUtils.handleIntent(intent, listApp, getActivity(), listAppAdapter);
				break;
			case DynamicReceiver.MSG_WHAT_APP_ADD:
			case DynamicReceiver.MSG_WHAT_APP_REMOVE:
				// Installing or removing an app can change both the update flag and the download
				// status of an item, so both are recomputed for every item before redrawing. Any
				// exception here is dropped, and the adapter is then not notified.
				try {
					myApplication.checkforUpdate(listApp);
					checkForDownloadList(listApp);
					listAppAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			}
		};
	};
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (MyApplication) getActivity().getApplication();
		// The adapter is handed the listApp instance created in onCreate, and later clear and
		// addAll calls act on that same list.
		listAppAdapter = new MultiListAppAdapter(getActivity(), listApp);//初始化adapter
		setHasOptionsMenu(true);
		enableOnRefresh();//可以刷新
		enableOnLastItemVisible();//可以加载更多
		enableFooterView();//开启脚页
		setAdapter(listAppAdapter);
		getRealListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(), ActDetails.class);
				// The item index is one less than the clicked row position, so row 1 opens item 0.
				int id = listAppAdapter.getItem(position-1).getId();
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		// First load as soon as the view is ready.
		doRefresh();
	};
	
	/**
	 * 刷新 当前页面=1
	 */
	@Override
	protected void doRefresh() {
		// Page 1 makes the reply handlers clear the list and show full-page error states instead
		// of toasts.
		Page = 1;
		getData(Page,Url,params);
		
	}

	/**
	 * 加载更多 当前页面加 1
	 */
	@Override
	protected void doGetMore() {
		// Incremented before the request; getDataFailed steps it back, so if page 3 fails the
		// counter returns to 2 and the next load-more asks for 3 again.
		Page++;
		getData(Page,Url,params);
	}
	/**
	 * 获取到数据
	 */
	@Override
	public void getData(final int page, String url,RequestParams params) {
		setContentEmpty(false);
		setContentShown(true);
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// Sent as a string and replaces any page value from an earlier call.
		params.put("page", page+"");
		System.out.println(AsyncHttpClient.getUrlWithQueryString(url, params));
		client.get(url,params,new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable arg0, String arg1) {
				super.handleFailureMessage(arg0, arg1);
				if(getActivity()!=null){
					sendEmptyMessage(ACTION_GET_DATA_FAILED);
					// On the first page there is nothing to keep on screen, so the whole view
					// shows the network error; on later pages a toast keeps the loaded items
					// visible.
					if(page==1){
						setNetWorkError(FragMultiList.this);
					}else{
						Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
			protected void handleSuccessMessage(int arg0, String arg1) {
				super.handleSuccessMessage(arg0, arg1);
				if(getActivity()!=null){
					List<MultiListApp> list = null;
					try {
						// A parse exception leaves list null, which takes the same decode-error
						// path as a null result.
						list = JSON.parseArray(arg1, MultiListApp.class);
					} catch (Exception e) {
					}
					if(list==null){
						if(page==1){
							setDecodeError(FragMultiList.this);
						}else{
							Toast.makeText(getActivity(), R.string.other_error_refresh, Toast.LENGTH_SHORT).show();
						}
					}else{
						setContentEmpty(false);
						if(page==1){
							// A refresh replaces the data, while later pages are appended.
							listApp.clear();
						}
						listApp.addAll(list);
						// Empty only when page 1 returned no items; an empty later page keeps the
						// existing items and falls to the branch below.
						if(listApp.size()==0){
							setNoContent(R.string.no_collected_data, R.drawable.favo_empty);
						}else{
							checkForDownloadList(listApp);
							myApplication.checkforUpdate(listApp);
							// A short page means the end: 13 items sends NOMORE, while exactly 20
							// sends success and allows one more load, which returns fewer and then
							// ends.
							if(list.size()<20){
								sendEmptyMessage(ACTION_GET_DATA_NOMORE);
							}else{
								sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
							}
						}
					}
				}
			};

		});
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doRefresh sets this to 1 before the first request from onActivityCreated.
		Page = 0;
		// Falls back to a fixed address when the fragment has no arguments.
		Url = getArguments()!=null? getArguments().getString("url"):"http://www.site.example";
		Bundle mparams = null;
		if(getArguments()!=null){
			mparams =getArguments().getBundle("params");
		}
		params = new RequestParams();
		if(mparams!=null){
			// Every entry of the "params" bundle is read as a string and copied into the request
			// parameters.
			for (String key : mparams.keySet()) {
				  params.put(key, mparams.getString(key));
				}
		}
		// Created here so that it exists when onActivityCreated builds the adapter around it.
		listApp = new ArrayList<MultiListApp>();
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
		// Undoes the increment from doGetMore so a failed page is requested again.
		Page--;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Cleared first so only this fragment's items appear in the menu.
		menu.clear();
		inflater.inflate(R.menu.multi_list, menu);
	}
	ActionMode mMode;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_manager:
			// The mode is kept in mMode so the delete action can close it; checkboxes are shown
			// now and hidden again in onDestroyActionMode.
			mMode = ((SherlockFragmentActivity) getActivity()).startActionMode(new AnActionModeOfEpicProportions());
			listAppAdapter.setCheckBox(View.VISIBLE);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			((SherlockFragmentActivity) getActivity()).getSupportMenuInflater().inflate(R.menu.multi_list_action, menu);
			return true;
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_delet:
				deletSelectedItem();
				// Finishing the mode triggers onDestroyActionMode, which hides the checkboxes.
				mMode.finish();
				break;
				
			case R.id.action_select_all:
				// The item's title tells the current state: while it reads "select all" the tap
				// selects everything and relabels it, otherwise it clears every selection.
				if(item.getTitle().equals(getString(R.string.select_all))){
					item.setTitle(getString(R.string.unselect_all));
					selectAll();
				}else{
					item.setTitle(getString(R.string.select_all));
					unSelectAll();
				} 
				break;
			default:
				break;
			}
			return true;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			listAppAdapter.setCheckBox(View.GONE);
		}
		
	}
	/**
	 * Removes the selected items from listApp at once and collects their ids as a comma list with
	 * a trailing comma, so ids 5 and 9 give "5,9,". The items stay removed whatever the server
	 * answers; a success reply only triggers the redraw.
	 */
	public void deletSelectedItem() {
		// Nothing to scan on an empty list.
		if(listApp.size()==0){
			return;
		}
		StringBuffer ids = new StringBuffer();
		int i = 0;
		// Index-based loop so items can be removed while scanning.
		while(i<listApp.size()){
			if(listApp.get(i).isSelected()){
				ids.append(listApp.get(i).getId());
				ids.append(",");
				// the next item moves into index i, so i stays
				listApp.remove(i);
			}else{
				i++;
			}
		}
		// No item was selected, so no request is sent.
		if(ids.length()==0){
			return;
		}
		RequestParams p = new RequestParams();
		// The user id comes from stored preferences under the key "pjuuid".
		p.put("userId", Info.getString(getActivity(), "pjuuid"));
		p.put("resid",ids.toString());
		System.out.println(AsyncHttpClient.getUrlWithQueryString("http://my.site.example/gamecenter/delcollect.do", p));
		new AsyncHttpClient().post("http://my.site.example/gamecenter/delcollect.do", p, new AsyncHttpResponseHandler(){
			@Override
			protected void handleFailureMessage(Throwable arg0, String arg1) {
				super.handleFailureMessage(arg0, arg1);
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void handleSuccessMessage(int arg0, String arg1) {
				super.handleSuccessMessage(arg0, arg1);
				System.out.println("delet collection = "+arg1);
				if(getActivity()!=null){
					// Only a body of exactly "true" counts as success; any other text shows an
					// error toast.
					if(arg1.equals("true")){
						listAppAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), R.string.decode_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	public void unSelectAll() {
		for(MultiListApp n:listApp){
			n.setSelected(false);
		}
		listAppAdapter.notifyDataSetChanged();
	}
	public void selectAll() {
		for(MultiListApp n:listApp){
			n.setSelected(true);
		}
		listAppAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is removed from whichever broadcast base the activity extends, and
		// MenuBaseActivityBroadcast is checked first. This pairs with the registration in
		// onResume.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
		}
	}

	/**
	 * The wildcard lets the MultiListApp list be passed directly.
	 */
	private void checkForDownloadList(List<? extends ListApp> list) {
		for (ListApp app : list) {
			checkForDownload(app);
		}
	}

	private void checkForDownload(ListApp nListApp) {
		// The download status is looked up in the application and stored on the item for the
		// adapter to show.
		nListApp.setAppStatus(myApplication.getDownloadStatus(nListApp));
	}

	@Override
	public void onResume() {
		// Registered on each resume, so download and install broadcasts reach mHanlder.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
		}
		// Download states may have changed while the fragment was not visible, so they are
		// reloaded and redrawn whenever the adapter exists.
		if(listAppAdapter!=null){
			checkForDownloadList(listApp);
			listAppAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
