/*
 * Shows a list of collected apps read from the local database file MultiListApp.db through xUtils
 * DbUtils, and lets the user delete entries. onCreate creates the list and the database handle.
 * onActivityCreated binds them to the adapter and loads data through doRefresh and getData.
 * Tapping a row opens ActDetails with the app id. The manage menu item starts an action mode that
 * shows checkboxes, selects or unselects all rows, and deletes checked rows from both the list and
 * the database. A Handler is registered with the host activity in onResume and unregistered in
 * onDestroy; it refreshes download and update status when download or package messages arrive.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.MultiListAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.MultiListApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.solnevio.youxia.utils.MyTest;

import java.util.ArrayList;
import java.util.List;

public class FragCollectFromDb extends BaseListFragment {

	/**
	 * Shared by the adapter, the Handler and the action mode. getData refills it in place, so the
	 * adapter keeps the same list object.
	 */
	private ArrayList<MultiListApp> listApp;// 存储app的容器
	private MultiListAppAdapter listAppAdapter;// Adapter
	private String Url;
	private RequestParams params;
	private MyApplication myApplication;
	/**
	 * Set to 0 in onCreate, to 1 by doRefresh, and decremented by getDataFailed. getData reads its
	 * own parameter instead.
	 */
	private int Page = 1;
	DbUtils db;
	ActionMode mMode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		myApplication = (MyApplication) getActivity().getApplication();
		// listApp must already exist here; onCreate provides it because it runs earlier in the
		// fragment lifecycle.
		listAppAdapter = new MultiListAppAdapter(getActivity(), listApp);

		setHasOptionsMenu(true);
		enableOnRefresh();
		enableOnLastItemVisible();
		enableFooterView();
		setAdapter(listAppAdapter);

		getRealListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent i = new Intent(getActivity(), ActDetails.class);
						// The click position is reduced by one before indexing the adapter, so
						// list position 1 maps to adapter item 0.
						int mID = listAppAdapter.getItem(position - 1).getId();
						i.putExtra("id", mID);
						startActivity(i);
					}
				});

		doRefresh();
	}

	@Override
	protected void doRefresh() {
		Page = 1;
		// Url and params come from onCreate's arguments.
		getData(Page, Url, params);
	}

	@Override
	protected void doGetMore() {
	}

	@Override
	public void getData(int Page, String Url, RequestParams params) {

		setContentEmpty(false);
		setContentShown(true);

		sendEmptyMessage(ACTION_GET_DATA_PRE);

		try {

			// Loads every stored MultiListApp row. The Page, Url and params arguments are not used
			// here.
			List<MultiListApp> listApp_tmp = db.findAll(MultiListApp.class);

			// When rows are found, the list is replaced and download and update status is set for
			// each app. NOMORE is then sent, since everything loads at once. Otherwise the empty
			// view is shown and the method returns before notifying the adapter.
			if (listApp_tmp != null && listApp_tmp.size() > 0) {
				listApp.clear();
				listApp.addAll(listApp_tmp);
				MyTest.toastAndLog(listApp.size() + "");
				MyTest.toastAndLog(listApp.get(0).toString());                
				checkForDownloadList(listApp);
				myApplication.checkforUpdate(listApp);

				sendEmptyMessage(ACTION_GET_DATA_NOMORE);
			} else {
				setNoContent(R.string.no_collected_data,R.drawable.favo_empty);
				return;
			}

		} catch (DbException e) {
			// A read failure only shows a toast. The adapter is still notified with the old list.
			MyTest.toastAndLog("读取数据库失败");
		}
		listAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Page = 0;
		// Without arguments a default URL is used and params stays empty.
		Url = getArguments() != null ? getArguments().getString("url")
				: "http://www.gamesite.example";

		Bundle params_tmp = getArguments() != null ? getArguments().getBundle(
				"params") : null;

		params = new RequestParams();

		if (params_tmp != null) {

			// Each key in the params bundle is read as a String.
			for (String key : params_tmp.keySet()) {
				params.put(key, params_tmp.getString(key));
			}

		}

		listApp = new ArrayList<MultiListApp>();
		// Opens the database that getData reads from and deletSelectedItem deletes from.
		db = DbUtils.create(getActivity(), "MultiListApp.db");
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
		Page--;
	}

	// action_bar上的menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first means the menu holds only the items from R.menu.multi_list.
		menu.clear();
		inflater.inflate(R.menu.multi_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_manager: // 管理

			// Keeps the mode so deleting can end it. The checkboxes stay visible until
			// onDestroyActionMode hides them.
			mMode = ((SherlockFragmentActivity) getActivity())
					.startActionMode(new AnActionModeOfEpicProportions());
			listAppAdapter.setCheckBox(View.VISIBLE);

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode,
				com.actionbarsherlock.view.Menu menu) {

			((SherlockFragmentActivity) getActivity()).getSupportMenuInflater()
					.inflate(R.menu.multi_list_action, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				com.actionbarsherlock.view.Menu menu) {
			// Returning false tells the action mode the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode,
				com.actionbarsherlock.view.MenuItem item) {

			switch (item.getItemId()) {
			case R.id.action_delet:

				 deletSelectedItem();
				 // Finishing the mode triggers onDestroyActionMode, which hides the checkboxes.
				 mMode.finish();
				break;
			case R.id.action_select_all:

				// The item title toggles between select-all and unselect-all text, so the current
				// title decides which action runs.
				if (item.getTitle().equals(getString(R.string.select_all))) {

					item.setTitle(getString(R.string.unselect_all));
					selectAll();

				} else {

					item.setTitle(getString(R.string.select_all));
					unSelectAll();

				}

				break;

			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			listAppAdapter.setCheckBox(View.GONE);
		}
	}

	public void deletSelectedItem() {
		if (listApp.size() == 0) {
			return;
		}
		

		// position advances only when the current item is kept, because remove shifts the next
		// item into the same index.
		for (int position = 0; position < listApp.size();) {

			if (listApp.get(position).isSelected()== true) {

				try {
					// A failed database delete is only printed. The item is still removed from the
					// list.
					db.delete(listApp.get(position));
				} catch (DbException e) {
					e.printStackTrace();
				}
				listApp.remove(position);
				
			} else {
				position++;
			}
		}

		listAppAdapter.notifyDataSetChanged();
	}

	public void unSelectAll() {

		for (MultiListApp app : listApp) {

			app.setSelected(false);
		}

		listAppAdapter.notifyDataSetChanged();
	}

	public void selectAll() {

		for (MultiListApp app : listApp) {

			app.setSelected(true);
		}

		listAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Unregisters the same Handler that onResume registered, matching whichever base activity
		// type hosts the fragment.
		if (getActivity() instanceof MenuBaseActivityBroadcast) {

			((MenuBaseActivityBroadcast) getActivity())
					.unRegisterBroadcast(mHanlder);

		} else if (getActivity() instanceof BaseActivityBroadcast) {

			((BaseActivityBroadcast) getActivity())
					.unRegisterBroadcast(mHanlder);

		}
	}

	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case DynamicReceiver.MSG_WHAT_DOWNLOAD: {

				// For download messages, msg.obj is cast to an Intent.
				Intent intent_tmp = (Intent) msg.obj;

				DownloadUtils.handleIntent(intent_tmp, listApp,
						getActivity(), listAppAdapter);

			}
				break;

			case DynamicReceiver.MSG_WHAT_APP_ADD:
			case DynamicReceiver.MSG_WHAT_APP_REMOVE: {
				try {

					myApplication.checkforUpdate(listApp);
					checkForDownloadList(listApp);
					listAppAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			}
				break;
			}
		}
	};

	private void checkForDownloadList(List<? extends ListApp> apps) {

		for (ListApp app : apps) {

			checkForDownload(app);

		}

	}

	private void checkForDownload(ListApp app) {

		// Status comes from MyApplication's download record for the app.
		app.setAppStatus(myApplication.getDownloadStatus(app));
	}

	@Override
	public void onResume() {

		// Registration happens on every resume. Only onDestroy removes it.
		if (getActivity() instanceof MenuBaseActivityBroadcast) {

			((MenuBaseActivityBroadcast) getActivity())
					.registerBroadcast(mHanlder);

		} else if (getActivity() instanceof BaseActivityBroadcast) {

			((BaseActivityBroadcast) getActivity())
					.registerBroadcast(mHanlder);

		}

		// The adapter is null until onActivityCreated. Otherwise statuses are refreshed so rows
		// show current download state.
		if (listAppAdapter != null) {

			checkForDownloadList(listApp);
			listAppAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

}
