/*
 * Shows the application's download map as a list of downloads in progress. It keeps the empty view
 * and the first tab title of ActDownloadManager in step with the list size, and it follows
 * download broadcasts. onCreate builds the list and adapter, onActivityCreated fills them from the
 * map, and the handler then updates them; the handler is registered with the host activity in
 * onResume and unregistered in onDestroy. Row action A cancels a download and deletes its data, B
 * opens the details screen, and C shares the app as text.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.DownloadAdapter;
import com.solnevio.gamecenter.fragment.base.BaseActionFragment;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.thread.DialogAsyncTask;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.ArrayList;

// 正在下载
public class FragDownloading extends BaseActionFragment {


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// myApplication is set only here, so the handler and onClickA need this method to have run
		// first.
		myApplication = (MyApplication) getActivity().getApplication();
		setContentShown(true);
		setAdapter(downloadAdapter);
		SparseArrayCompat<DownloadItem> downloads = myApplication
				.getDownloadItems();
		// Clearing first stops the list from doubling when the view is created again; valueAt
		// walks the sparse array in ascending key order, so rows follow item ids.
		downList.clear();
		for (int i = 0; i < downloads.size(); i++) {
			downList.add(downloads.valueAt(i));
		}
		listNotify();

		// The empty case swaps in the no_download text and image; any other size shows the list.
		if (downList.size() == 0) {
			setContentEmpty(true);
			setContentShown(true);
			setEmptyText(R.string.no_download, R.drawable.download_empty);
		} else {
			setContentEmpty(false);
			setContentShown(true);
		}
		// Tab 0 shows the count only when it is above zero, e.g. 3 items gives "正在下载(3)" and 0
		// gives the plain title.
		if(getActivity() instanceof ActDownloadManager){
			if (downList.size() > 0)
				((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载(" + downList.size() + ")");
			else
				((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is handed this same list object; later code changes downList and then calls
		// notifyDataSetChanged instead of passing a new list.
		downList = new ArrayList<BaseApp>();
		downloadAdapter = new DownloadAdapter(getActivity(), downList);
	}

	private MyApplication myApplication;
	private DownloadAdapter downloadAdapter;
	private ArrayList<BaseApp> downList;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
	protected void doRefresh() {
	}

	@Override
	protected void onClickC(int postitoion) {
		actionList.collapse();
		// Each row position indexes downList directly; the item must be a ListApp for the cast to
		// succeed.
		ListApp app = (ListApp) downList.get(postitoion);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		String content;
		// The game share template is used only for type "ANDROID_GAME"; every other type gets the
		// software template, with the same three arguments: short name, web site and download site
		// string.
		if (app.getAppType().equals("ANDROID_GAME")) {
			content = String.format(
					getString(R.string.share_content_game),
					app.getShortName(),
					app.getWebSite(getActivity()),
					getString(R.string.my_download_site));
		} else {
			content = String.format(
					getString(R.string.share_content_soft),
					app.getShortName(),
					app.getWebSite(getActivity()),
					getString(R.string.my_download_site));
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// FLAG_ACTIVITY_NEW_TASK is set on the share intent before it is wrapped in the chooser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "示例应用"));
	}

	@Override
	protected void onClickB(int postitoion) {
		actionList.collapse();
		Intent intent = new Intent(getActivity(), ActDetails.class);
		// An id above zero is passed as "id"; an id of zero or below makes the details screen get
		// "packageName" instead.
		if (((DownloadItem) downList.get(postitoion)).getId() > 0) {
			int id = ((DownloadItem) downList.get(postitoion)).getId();
			intent.putExtra("id", id);
		} else {
			String packageName = downList.get(postitoion).getPackageName();
			intent.putExtra("packageName", packageName);
		}
		startActivity(intent);
	}

	/**
	 * Tells the download service (type 4) about this item first, then deletes its files, record and
	 * notification off the UI thread; the list and the download map drop it on the UI thread.
	 */
	@Override
	protected void onClickA(final int postitoion) {
		final DownloadItem item = (DownloadItem) downList.get(postitoion);
		createIntent(4,
				(DownloadItem) downList.get(postitoion), getActivity());
		new DialogAsyncTask<Void, Void, Void>(getActivity()) {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Drops this item, not an index, so a second tap on the same row removes nothing else.
				downList.remove(item);
				// The download map is keyed by item id, so removal here uses the id, not the list
				// position.
				myApplication.getDownloadItems().remove(item.getId());
				// The response can arrive after the fragment has left its activity; the list and
				// the map are updated even then, and only the view work is skipped.
				if (getActivity() != null) {
					actionList.collapse();
					downloadAdapter.notifyDataSetChanged();
					if(getActivity() instanceof ActDownloadManager){
						if (downList.size() > 0)
							((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载(" + downList.size() + ")");
						else
							((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载");
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Both file calls run, the second with the ".download" argument, and then the
				// stored record is deleted by id.
				DownloadUtils.deletDownloadFile(item.getFilePath());
				DownloadUtils.deletDownloadFile(item.getFilePath(), ".download");
				DownloadItem.deletById(item.getId());
				// Notifications are keyed by the item id.
				myApplication.getmNotifyManager().cancel(item.getId());
				return null;
			}

		}.execute();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same two activity types are checked in the same order as in onResume, so the handler
		// is removed from the host that registered it.
		if(getActivity() instanceof MenuBaseActivityBroadcast){
			((MenuBaseActivityBroadcast) getActivity())
			.unRegisterBroadcast(hanlder);
		}else if(getActivity() instanceof BaseActivityBroadcast){
			((BaseActivityBroadcast) getActivity()).unRegisterBroadcast(hanlder);
		}
	}
	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that constructs the
	 * fragment, so handleMessage runs there.
	 */
	private Handler hanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:
				Intent intent = (Intent) msg.obj;
				// handleIntentManager gets the list and adapter to update from the broadcast
				// intent; its exceptions are swallowed so the empty view and tab title below are
				// still refreshed.
				try {
					DownloadUtils
							.handleIntentManager(intent, downList, getActivity(),
									downloadAdapter);
				} catch (Exception e) {
				}

				if (getActivity() != null) {
					if (downList.size() == 0) {
						setContentEmpty(true);
						setContentShown(true);
						setEmptyText(R.string.no_download,
								R.drawable.download_empty);
					} else {
						setContentEmpty(false);
						setContentShown(true);
					}
					
					if(getActivity() instanceof ActDownloadManager){
						if (downList.size() > 0)
							((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载(" + downList.size() + ")");
						else
							((ActDownloadManager)getActivity()).setTabTitle(0, "正在下载");
					}
				}

				break;
			// A new app only redraws the rows; the list contents are left unchanged.
			case DynamicReceiver.MSG_WHAT_APP_ADD:
				try {
					System.out.println("FragDownloading notify add");
					downloadAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends a command to the download service by action name, carrying the command type, the file
	 * path as "url" and the item id; it is static so it can be called without a fragment, and
	 * onClickA uses type 4.
	 */
	public static void createIntent(int type, DownloadItem item, Context context) {
		Intent intent = new Intent(
				"com.solnevio.gamecenter.services.IDownloadService");
		intent.putExtra("type", type);
		intent.putExtra("url", item.getFilePath());
		intent.putExtra("id", item.getId());
		context.startService(intent);
	}

	@Override
	public void onResume() {
		// The handler is registered before super.onResume, with MenuBaseActivityBroadcast checked
		// before BaseActivityBroadcast.
		if (getActivity() instanceof MenuBaseActivityBroadcast) {
			((MenuBaseActivityBroadcast) getActivity())
					.registerBroadcast(hanlder);
		} else if (getActivity() instanceof BaseActivityBroadcast) {
			((BaseActivityBroadcast) getActivity()).registerBroadcast(hanlder);
		}
		super.onResume();
	}

	

}
