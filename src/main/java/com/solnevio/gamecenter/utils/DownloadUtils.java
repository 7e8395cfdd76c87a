/*
 * Turns download broadcasts into UI and bookkeeping updates. Each handleIntent variant accepts
 * only intents whose action is the app's download broadcast, then reads an integer "type" extra
 * (defaulting to -1) and an "id" extra. Where a variant sets a status, the type codes map the same
 * way: -1 to STATUS_ING, 1 to STATUS_ED, 3 and 9 to STATUS_PAUSE, 4 to STATUS_NORMAL, 5 to
 * STATUS_PRE, and 0 carries progress. The list variants write into matching ListApp rows and
 * refresh an adapter, the Activity-only variant updates the download items and notifications held
 * by MyApplication, and the details variant drives one DetailsDownloadButton. The file helpers at
 * the end derive a download's local File from its URL's extension.
 */
package com.solnevio.gamecenter.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActInstall;
import com.solnevio.gamecenter.adapter.DownloadAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.AppDetails;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.view.DetailsDownloadButton;
import com.yyxu.download.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

/*
 * 下载广播的处理入口
 */
public class DownloadUtils {

	/**
	 * Updates a list of ListApp rows from a download broadcast; every element of listApp must be a
	 * ListApp because setStatus casts it. Types 6 and 10 reuse STATUS_PRE and STATUS_NORMAL, and
	 * an unknown type does nothing.
	 */
	@SuppressLint("NewApi")
	public static void handleIntent(Intent intent,
			ArrayList<? extends BaseApp> listApp, Activity mContext,
			BaseAdapter adapter) {

		if (intent != null
				&& intent.getAction()
						.equals("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD")) {

			// A missing "type" extra yields -1, so such an intent is handled as the STATUS_ING
			// case.
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case -1:
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);

				setStatus(id, ListApp.STATUS_ING, listApp, mContext, adapter);

				break;
			case 0:
				String url = intent.getStringExtra("url");
				intent.getIntExtra("id", -1);

				// Progress broadcasts change no status here; with a non-empty url only a
				// DownloadAdapter is redrawn, so other adapters skip the refresh on each progress
				// step.
				if (!TextUtils.isEmpty(url)) {
					if (adapter instanceof DownloadAdapter) {
						adapter.notifyDataSetChanged();
					}
				}

				break;
			case 1:
				intent.getStringExtra("url");
				int id1 = intent.getIntExtra("id", -1);
				setStatus(id1, ListApp.STATUS_ED, listApp, mContext, adapter);
				break;
			case 3:
			case 9:
				intent.getStringExtra("url");
				int id2 = intent.getIntExtra("id", -1);
				setStatus(id2, ListApp.STATUS_PAUSE, listApp, mContext, adapter);
				break;
			case 4:
				intent.getStringExtra("url");
				int id3 = intent.getIntExtra("id", -1);

				setStatus(id3, ListApp.STATUS_NORMAL, listApp, mContext, adapter);
				break;
			case 5:
				intent.getStringExtra("url");
				int id4 = intent.getIntExtra("id", -1);
				setStatus(id4, ListApp.STATUS_PRE, listApp, mContext, adapter);
				break;
			case 6:
				intent.getStringExtra("url");
				int id5 = intent.getIntExtra("id", -1);
				setStatus(id5, ListApp.STATUS_PRE, listApp, mContext, adapter);
				break;
			case 10:
				intent.getStringExtra("url");
				int id6 = intent.getIntExtra("id", -1);
				setStatus(id6, ListApp.STATUS_NORMAL, listApp, mContext, adapter);
				break;
			}
		}
	}

	/**
	 * Variant for a manager list that redraws the adapter on every known type without touching any
	 * status; type 6 first appends the application's download item for the id to listApp.
	 */
	@SuppressLint("NewApi")
	public static void handleIntentManager(Intent intent,
			ArrayList<BaseApp> listApp, Activity mContext,
			BaseAdapter adapter) {
		final MyApplication myApplication = (MyApplication) mContext
				.getApplication();
		
		if (intent != null
				&& intent.getAction()
				.equals("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD")) {
			
			int type = intent.getIntExtra("type", -1);
			int id = -1;
			switch (type) {
			case -1:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 0:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 1:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 3:
			case 9:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 4:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 5:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			case 6:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				// Nothing checks listApp first, so a repeated type 6 broadcast for the same id
				// appends another entry.
				listApp.add(myApplication.getDownloadItemById(id));
				adapter.notifyDataSetChanged();
				
				break;
			case 10:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				adapter.notifyDataSetChanged();
				
				break;
			}
		}
	}

	/**
	 * Keeps MyApplication's download items and system notifications in step with the broadcast; it
	 * touches no adapter and has no branch for type 6.
	 */
	@SuppressLint("NewApi")
	public static void handleIntent(final Activity mContext, Intent intent) {
		final MyApplication myApplication = (MyApplication) mContext.getApplication();

		if (intent != null
				&& intent.getAction().equals(
						"com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD")) {
			
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case -1: {
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				// The notification is posted only when setDownloadItemStatus hands back an item
				// and the "key_close_notify" preference is false.
				DownloadItem item = myApplication.setDownloadItemStatus(id, ListApp.STATUS_ING);
				if (Info.getBoolean(mContext, "key_close_notify") == false
						&& item != null) {
					myApplication.getmNotifyManager().notify(item.getId(),
							item.getBuilder(mContext).build());
				}
				break;
			}
			case 0: {
				String url = intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				if (!TextUtils.isEmpty(url)) {
					DownloadItem item = myApplication.getDownloadItemById(id);
					
					// The three process_* extras must hold numeric strings: they are parsed before
					// the item null check, so a malformed value throws even for an unknown id.
					long downed_size = Long.parseLong(intent.getStringExtra("process_downed_size"));
					long total_size = Long.parseLong(intent.getStringExtra("process_total_size"));
					int progress = Integer.parseInt(intent.getStringExtra("process_progress"));
					String speedStr = intent.getStringExtra("process_speed");
					if (item != null) {
						item.setDownedSize(downed_size);
						item.setFileSize(total_size);
						item.setPercent(progress);
						item.setSpeed(speedStr);
						
						if (Info.getBoolean(mContext, "key_close_notify") == false) {
							// The bar has a maximum of 100, so process_progress is read as a
							// percent; for example 42 draws the bar 42 percent full.
							item.getBuilder(mContext).setProgress(100, progress, false);
							myApplication.getmNotifyManager().notify(item.getId(),
									item.getBuilder(mContext).build());
						}
					}
				}
				break;
			}
			case 1: {
				intent.getStringExtra("url");
				final int id = intent.getIntExtra("id", -1);
				final String file = intent.getStringExtra("file");
				
				final DownloadItem item = myApplication.setDownloadItemStatus(id, ListApp.STATUS_ED);

				if (item != null) {
					
					if (Info.getBoolean(mContext, "key_close_notify") == false) {
						// setProgress(0, 0, false) removes the bar; the content intent then opens
						// ActInstall for the finished file, and auto-cancel clears the
						// notification when it is tapped.
						item.getBuilder(mContext).setProgress(0, 0, false);
						item.getBuilder(mContext).setContentText(
								mContext.getString(R.string.notify_download_finished));
						item.getBuilder(mContext).setContentIntent(
								DownloadItem.getIntent(mContext, ActInstall.class, file,
										id));
						item.getBuilder(mContext)
								.setSmallIcon(R.drawable.ic_stat_logo);
						item.getBuilder(mContext).setAutoCancel(true);
						myApplication.getmNotifyManager().notify(item.getId(),
								item.getBuilder(mContext).build());
					}

					// 开启 root 时自动静默安装下载好的 apk
					if (Info.getBoolean(mContext, "key_open_root")
							&& file.endsWith(".apk")) {
						// The install runs off the main thread, while onPreExecute and
						// onPostExecute run on the UI thread, which is why the notification and
						// toast updates sit in those two callbacks.
						AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								item.getBuilder(mContext).setContentText(
										"正在自动安装...");
								myApplication.getmNotifyManager().notify(item.getId(),
										item.getBuilder(mContext).build());
							}

							@Override
							protected Boolean doInBackground(String... params) {
								return APKUtils.installApkByCommand(params[0]);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								// On success the tap target switches to the ActInstall intent that
								// also carries the package name, and setOngoing(false) lets the
								// user dismiss the notification.
								if (result) {
									Toast.makeText(mContext, item.getShortName() + " 安装完成", Toast.LENGTH_SHORT)
											.show();
									item.getBuilder(mContext).setProgress(0, 0,
											false);
									item.getBuilder(mContext).setContentText(
											mContext.getString(R.string.notify_install_finished));
									item.getBuilder(mContext).setContentIntent(
											DownloadItem.getIntent(mContext,
													ActInstall.class, file, true,
													item.getPackageName(), id));
									item.getBuilder(mContext).setOngoing(false);
									item.getBuilder(mContext).setSmallIcon(
											R.drawable.ic_stat_logo);
									item.getBuilder(mContext).setAutoCancel(true);
									myApplication.getmNotifyManager().notify(
											item.getId(),
											item.getBuilder(mContext).build());
								} else {
									item.getBuilder(mContext).setContentText(
											"安装失败");
									myApplication.getmNotifyManager().notify(item.getId(),
											item.getBuilder(mContext).build());
								}
							}
						};
						// From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR lets several
						// installs run in parallel; plain execute is used on older releases.
						if (Build.VERSION.SDK_INT >= 11) {
							asyncTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, file);
						} else {
							asyncTask.execute(file);
						}
					}

					// This toast appears as soon as the task has been started, before any install
					// result arrives.
					Toast.makeText(mContext, item.getShortName() + " 下载完成", Toast.LENGTH_SHORT)
							.show();
				}
				
				break;
			}
			case 3:
			case 9: {
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				myApplication.setDownloadItemStatus(id, ListApp.STATUS_PAUSE);
				// Pausing removes the notification posted under this id; a later progress
				// broadcast posts it again through the type 0 branch.
				myApplication.getmNotifyManager().cancel(id);
				break;
			}
			case 4: {
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				myApplication.setDownloadItemStatus(id, ListApp.STATUS_NORMAL);
				
				break;
			}
			case 5: {
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				myApplication.setDownloadItemStatus(id, ListApp.STATUS_PRE);
				
				break;
			}
			case 10: {
				intent.getStringExtra("url");
				int id = intent.getIntExtra("id", -1);
				
				// The id is passed straight to remove on the collection returned by
				// getDownloadItems; no notification is cancelled here.
				myApplication.getDownloadItems().remove(id);
				
				break;
			}
			}
		}
	}
	

	/**
	 * Details-screen variant bound to one AppDetails and its button; status changes apply only
	 * when the broadcast id equals appDetails.getId(), which setStatus checks.
	 */
	public static void handleIntent(Intent intent,
			AppDetails appDetails, Activity mContext,
			DetailsDownloadButton button) {
		final MyApplication myApplication = (MyApplication) mContext.getApplication();
		
		if (intent != null
				&& intent.getAction()
						.equals("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD")) {

			int type = intent.getIntExtra("type", -1);
			System.out.println("type="+type);
			int id;
			switch (type) {
			case -1:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				setStatus(mContext, id, appDetails, button, ListApp.STATUS_ING, null);

				break;
				
			case 0:
				String url = intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				// Progress is applied only for this screen's app; appDetails keeps the sizes and
				// percent so the button can render them when it is rebound.
				if (!TextUtils.isEmpty(url) && id == appDetails.getId()) {
					int progress = Integer.parseInt(intent.getStringExtra("process_progress"));
					long downed_size = Long.parseLong(intent.getStringExtra("process_downed_size"));
					long total_size = Long.parseLong(intent.getStringExtra("process_total_size"));
					intent.getStringExtra("process_speed");
					appDetails.setDownedSize(downed_size);
					appDetails.setFileSize(total_size);
					appDetails.setPercent(progress);
					
					setStatus(mContext, id, appDetails, button, progress);
				}

				break;
			case 1:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				setStatus(mContext, id, appDetails, button, ListApp.STATUS_ED, null);

				break;
			case 3:
			case 9:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				setStatus(mContext, id, appDetails, button, ListApp.STATUS_PAUSE, null);

				break;
				
			case 4:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				setStatus(mContext, id, appDetails, button, ListApp.STATUS_NORMAL, null);

				break;
			case 5:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				
				setStatus(mContext, id, appDetails, button, ListApp.STATUS_PRE, null);

				break;
			case 6:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);

				setStatus(mContext, id, appDetails, button, ListApp.STATUS_PRE, null);

				break;
			case 10:
				intent.getStringExtra("url");
				id = intent.getIntExtra("id", -1);
				// The NORMAL status is applied only on an id match, but the removal below runs for
				// any id, so a type 10 broadcast for another app still passes that id to
				// MyApplication's download items.
				setStatus(mContext, id, appDetails, button, ListApp.STATUS_NORMAL, null);

				myApplication.getDownloadItems().remove(id);

				break;
			}
		}
	}

	/**
	 * Applies a status to the details item on an id match and rebinds the button; every caller
	 * here passes null, so the apk path is cleared on each status change.
	 */
	private static void setStatus(Activity mContext,int id, AppDetails item,
			DetailsDownloadButton button, int status, String apkPath){
		if (item.getId() == id) {
			item.setAppStatus(status);
			item.setApkPath(apkPath);
			button.bindStatus(item, mContext);
		}
	}
	
	/**
	 * The caller has already copied the sizes and percent into item, so on an id match this only
	 * rebinds the button.
	 */
	private static void setStatus(Activity mContext,int id,AppDetails item,
			DetailsDownloadButton button,int percent){
		if (item.getId() == id) {
			button.bindStatus(item, mContext);
		}
	}

	/**
	 * Linear search that stops at the first row whose id matches; the adapter is refreshed even
	 * when no row matches, and the -1 from a missing extra matches only a row whose id is -1.
	 */
	private static void setStatus(int id, int status,
			ArrayList<? extends BaseApp> listApp, Activity mContext,
			BaseAdapter listAppAdapter) {

		for (BaseApp app : listApp) {
			if (((ListApp) app).getId() == id) {
				((ListApp) app).setAppStatus(status);
				break;
			}
		}
		listAppAdapter.notifyDataSetChanged();
	}

	/**
	 * Looks up the shared download item for the broadcast's id extra; a missing extra becomes -1,
	 * and the result is whatever getDownloadItemById returns for it.
	 */
	public static DownloadItem getItem(Intent intent, MyApplication myApplication) {
		intent.getStringExtra("url");
		int id = intent.getIntExtra("id", -1);

		return myApplication.getDownloadItemById(id);
	}
	
	
	/**
	 * Deletes the local file for a URL with no name suffix.
	 */
	public static void deletDownloadFile(String mUrl) {
		deletDownloadFile(mUrl, "");
	}

	
	/**
	 * The folder is picked by the URL's extension, ignoring case: ".apk" goes to the apk dir,
	 * ".zpk" to the zpk dir and anything else to the other dir, so a URL ending in ".APK" still
	 * lands in the apk folder. This must stay in line with getDownloadNameByUrl, which builds the
	 * path the same way.
	 */
	public static void deletDownloadFile(String mUrl,String suffix) {
		File file ;
		String fileName = NetworkUtils.getFileNameFromUrl(mUrl)+suffix;
		System.out.println(fileName);
		if (mUrl.toLowerCase().endsWith(".apk")) {
			file = new File(com.yyxu.download.utils.StorageUtils.getApkDownloadDir() + File.separator
					+ fileName);
		} else if (mUrl.toLowerCase().endsWith(".zpk")) {
			file = new File(com.yyxu.download.utils.StorageUtils.getZpkDownloadDir() + File.separator
					+ fileName);
		} else {
			file = new File(com.yyxu.download.utils.StorageUtils.getOtherDownloadDir()
					+ File.separator + fileName);
		}
		
		// A missing file is skipped without any message.
		if (file.exists()) {
			System.out.println("delet file = "+file.getName());
			file.delete();
		}
	}
	
	
	/**
	 * Same path as the two-argument form with an empty suffix.
	 */
	public static File getDownloadNameByUrl(String mUrl) {
		return getDownloadNameByUrl(mUrl, "");
	}
	/**
	 * Builds the path without touching the disk, so the returned File may not exist yet.
	 */
	public static File getDownloadNameByUrl(String mUrl,String suffix) {
		File file ;
		String fileName = NetworkUtils.getFileNameFromUrl(mUrl)+suffix;
		System.out.println(fileName);
		if (mUrl.toLowerCase().endsWith(".apk")) {
			file = new File(com.yyxu.download.utils.StorageUtils.getApkDownloadDir() + File.separator
					+ fileName);
		} else if (mUrl.toLowerCase().endsWith(".zpk")) {
			file = new File(com.yyxu.download.utils.StorageUtils.getZpkDownloadDir() + File.separator
					+ fileName);
		} else {
			file = new File(com.yyxu.download.utils.StorageUtils.getOtherDownloadDir()
					+ File.separator + fileName);
		}
		return file;
	}
}
