/*
 * Lists the user-installed (non-system) apps in an expandable action list and keeps that list in
 * step with uninstalls. On creation a LoadTask fills the list off the UI thread: the first time it
 * scans the package manager and sets a flag in Info, and later loads read saved entries from
 * Installed instead. Results are copied into actionLists, the one list the ManagerAdapter shows,
 * and the host ActManager's first tab title gets the count. Row actions open details, request an
 * uninstall, or only collapse the row. A receiver registered on first resume passes PACKAGE_REMOVE
 * broadcasts to the handler, which drops the matching package and refreshes the adapter and title.
 */
package com.solnevio.gamecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActManager;
import com.solnevio.gamecenter.adapter.ManagerAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.base.BaseActionFragment;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.utils.APKUtils;

import java.util.ArrayList;
import java.util.List;

public class FragInstalled extends BaseActionFragment {
	
	private ManagerAdapter managerAdapter;
	private ArrayList<BaseApp> actionLists;
	private LoadTask loadTask;
	private RemoveReciever removeReciever;
	private boolean registered;
	/**
	 * Built when the fragment is constructed, so messages run on that thread's looper; all
	 * removals from actionLists go through here, never straight from the receiver.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = (Intent) msg.obj;
				String packageName = intent.getStringExtra("packageName");
				System.out.println("RemoveReciever " + packageName);
				try {
					// Removes each entry whose package name equals the broadcast's "packageName"
					// extra, refreshing the adapter and title after every removal.
					for (int i = 0; i < actionLists.size(); i++) {
						if (actionLists.get(i).getPackageName()
								.equals(packageName)) {
							actionLists.remove(i);
							try {
								managerAdapter.notifyDataSetChanged();
								if (getActivity() instanceof ActManager) {
									// Title shows the count in parentheses, e.g. three apps give
									// the label followed by "(3)"; an empty list shows the bare
									// label.
									if (actionLists.size() > 0) {
										((ActManager) getActivity())
												.setTabTitle(0,
														"已安装(" + actionLists.size()
																+ ")");
									} else {
										((ActManager) getActivity())
												.setTabTitle(0, "已安装");
									}
								}
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter holds this same list instance, so later clear/addAll calls on actionLists
		// show up once it is notified; onCreate must have created the list first.
		managerAdapter = new ManagerAdapter(getActivity(), actionLists);
		setAdapter(managerAdapter);
		loadTask = new LoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and only mutated afterwards, since the adapter and the handler
		// both keep using this reference.
		actionLists = new ArrayList<BaseApp>();
		removeReciever = new RemoveReciever();
	}

	@Override
	protected void doRefresh() {

	}

	@Override
	protected void onClickC(int position) {
		// Option C only folds the expanded row back up.
		actionList.collapse();
	}

	@Override
	protected void onClickB(int position) {
		actionList.collapse();

		// Only starts the uninstall; the row leaves the list when the PACKAGE_REMOVE broadcast
		// reaches the handler.
		APKUtils.removeApp(getActivity(),
				managerAdapter.getItem(position).getPackageName());
	}

	@Override
	protected void onClickA(int position) {
		actionList.collapse();
		Intent intent = new Intent(getActivity(), ActDetails.class);
		String packageName = managerAdapter.getItem(position).getPackageName();
		intent.putExtra("packageName", packageName);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solnevio.gamecenter.PACKAGE_REMOVE");
		// registered once, on the first resume; onDestroy unregisters it
		if (!registered) {
			getActivity().registerReceiver(removeReciever, filter);
			registered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions are swallowed here, for example when the fragment never resumed and its
		// receiver is not registered; the task is canceled before that.
		try {			
			loadTask.cancel(true);
			getActivity().unregisterReceiver(removeReciever);
		} catch (Exception e) {
		}
	}

	class LoadTask extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread; the adapter's list takes it over in onPostExecute.
		private ArrayList<BaseApp> loaded = new ArrayList<BaseApp>();

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			actionLists.clear();
			actionLists.addAll(loaded);
			if (getActivity() != null) {
				// UI updates are skipped when the fragment is detached, though the list contents
				// were still replaced above.
				setContentShown(true);
				listNotify();
				if (getActivity() instanceof ActManager) {
					if (actionLists.size() > 0) {
						((ActManager) getActivity()).setTabTitle(0, "已安装("
								+ actionLists.size() + ")");
					} else {
						((ActManager) getActivity()).setTabTitle(0, "已安装");
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Content stays hidden (progress state) until onPostExecute shows it again.
			setContentShown(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the fragment is already detached nothing is loaded, so onPostExecute empties the
			// list.
			if (getActivity() != null) {
				if (!Info.isInitInstalled(getActivity())) {
					// First-time path: the Installed store is cleared before the full package
					// scan.
					Installed.clearDB();
					List<PackageInfo> packages = getActivity()
							.getPackageManager().getInstalledPackages(0);
					for (int i = 0; i < packages.size(); i++) {
						PackageInfo packageInfo = packages.get(i);
						// Only display the non-system app info
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							Installed installed = Installed.createApp(
									getActivity().getPackageManager(),
									packageInfo);
							// Packages that Installed.createApp cannot turn into an entry come
							// back null and are skipped.
							if (installed != null) {
								loaded.add(installed);
							}
						}
					}
					System.out.println("actionLists.size = "
							+ loaded.size());
					// Set only after the scan finishes, so every later load takes the
					// Installed.Installeds() branch.
					Info.setInitInstalled(getActivity(), true);
				}else{
					System.out.println("读取数据库存储");
					loaded.addAll(Installed.Installeds());
				}
			}			
			return null;
		}
	}

	public class RemoveReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				System.out.println("RemoveReciever " + action);
				if (action
						.equals("com.solnevio.gamecenter.PACKAGE_REMOVE")) {
					// Only the custom remove action is forwarded; the intent rides in msg.obj with
					// what = 0, the case the handler handles.
					handler.sendMessage(handler.obtainMessage(0, intent));
				}
			} catch (Exception e) {
			}
		}
	}
}
