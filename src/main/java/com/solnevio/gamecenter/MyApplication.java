/*
 * Holds process-wide state: a cache of installed packages and a map of download items keyed by
 * item id. Both are created in onCreate after the ActiveAndroid database is set up. Download
 * methods change the map and persist each changed item with save(). The check methods compare
 * installed version codes with listed apps to mark them installed or upgradable. checkforInstalled
 * links the two when a package appears: it refreshes that package's entry in memory and in the
 * database, then marks matching downloads installed and cancels their notifications.
 */
package com.solnevio.gamecenter;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.util.SparseArrayCompat;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.solnevio.gamecenter.installer.item.App;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.UpdateApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	public static final boolean DEVELOPER_MODE = false;
	private NotificationManager mNotifyManager;

	/**
	 * Filled lazily by getAllInstlledString or replaced by setInstalled; the check methods read
	 * it, so an empty list leaves app statuses unchanged.
	 */
	private ArrayList<Installed> installed;
	private SparseArrayCompat<DownloadItem> downloadItems;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any save() or Delete below touches the database.
		ActiveAndroid.initialize(this);

		installed = new ArrayList<Installed>();
		downloadItems = new SparseArrayCompat<DownloadItem>();
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public SparseArrayCompat<DownloadItem> getDownloadItems() {
		return downloadItems;
	}

	/**
	 * Counts only items in STATUS_ING; finished, paused or installed items are skipped.
	 */
	public int getDownloadingCounts() {
		int downloadCounts = 0;
		for (int i = 0; i < downloadItems.size(); i++) {
			DownloadItem item = downloadItems.valueAt(i);
			if (item.getAppStatus() == ListApp.STATUS_ING) {
				downloadCounts++;
			}
		}
		return downloadCounts;
	}

	/**
	 * Rebuilds the map from a stored list. Items without a temp path are dropped. Each kept item's
	 * downloaded size is reset to the temp file's current length, which is 0 if the file is gone.
	 * A repeated id keeps the last item.
	 */
	public void setDownloadItems(List<DownloadItem> downloadItems) {
		this.downloadItems.clear();
		for (DownloadItem item : downloadItems) {
			if (item.getApkTempPath() != null) {
				File file = new File(item.getApkTempPath());
				item.setDownedSize(file.length());
				this.downloadItems.put(item.getId(), item);
			}
		}
	}

	/**
	 * A repeated id returns false without saving, so the first item registered under an id stays
	 * in the map.
	 */
	public boolean addDownloadItem(DownloadItem down) {
		if (downloadItems.get(down.getId()) == null) {
			downloadItems.put(down.getId(), down);
			down.save();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null for an id not in the map; otherwise the updated, saved item.
	 */
	public DownloadItem setDownloadItemStatus(int id, int statusEd) {
		DownloadItem temp = downloadItems.get(id);
		if (temp != null) {
			temp.setAppStatus(statusEd);
			temp.save();
		} else {
			temp = null;
		}
		return temp;
	}

	public DownloadItem setDownloadItemStatus(int id, String tmpfile, String file) {
		DownloadItem temp = downloadItems.get(id);
		if (temp != null) {
			temp.setApkTempPath(tmpfile);
			temp.setApkPath(file);
			temp.save();
		} else {
			temp = null;
		}
		return temp;
	}

	/**
	 * A tracked download's status wins over the status carried by the listed app, e.g. a download
	 * in progress shows as STATUS_ING even if the list says installed.
	 */
	public int getDownloadStatus(ListApp app) {
		DownloadItem temp = downloadItems.get(app.getId());
		if (temp != null) {
			return temp.getAppStatus();
		} else {
			return app.getAppStatus();
		}
	}

	public DownloadItem getDownloadItemById(int id) {
		DownloadItem temp = downloadItems.get(id);
		if (temp == null) {
			temp = null;
		}
		return temp;
	}

	public NotificationManager getmNotifyManager() {
		return mNotifyManager;
	}

	/**
	 * Example: installed versionCode 12 vs listed 10 gives status 6, unchecked; 10 vs 10 gives 5;
	 * 8 vs 10 gives 7 and marks it checked for upgrade.
	 */
	public void findApp(App app, Installed temp) {
		if (temp.versionCode > app.versionCode) {
			app.status = 6;// 大版本
			app.isChecked = false;
		} else if (temp.versionCode == app.versionCode) {
			app.status = 5;// 已安装
			app.isChecked = false;
		} else {
			app.status = 7;// 可以升级
			app.isChecked = true;
		}
		app.versionNameInstalled = temp.versionName;
	}

	/**
	 * Every non-matching entry before a match sets status 4, and a later match overwrites it
	 * through findApp. The final status is 4 only if the list is non-empty and no package name is
	 * equal. An empty list leaves the status as it was.
	 */
	public void findApps(App app) {
		for (Installed temp : installed) {
			if (temp.packageName.equals(app.packageName)) {
				findApp(app, temp);
				break;
			}
			app.status = 4;// 未安装
		}
	}

	public ArrayList<Installed> getInstalled() {
		return installed;
	}

	public void setInstalled(ArrayList<Installed> tmp) {
		this.installed.clear();
		this.installed.addAll(tmp);
	}

	/**
	 * Builds "package|versionCode" pairs joined by commas, e.g. "a.b|3,c.d|5". The trailing comma
	 * is removed, and an empty cache is first filled from the device.
	 */
	public String getAllInstlledString() {
		if (installed == null) {
			installed = new ArrayList<Installed>();
		}
		if (installed.size() == 0) {
			installed.addAll(Installed.getSimpleInstalled(this));
		}
		StringBuffer sb = new StringBuffer();
		for (Installed temp : installed) {
			sb.append(temp.getPackageName() + "|" + temp.getVersionCode() + ",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public void checkforInstalled(String packageName) {
		System.out.println("new app = " + packageName);
		PackageManager pm = getPackageManager();
		// The fresh entry is built before the loop so the old row for the same package can be
		// deleted and replaced.
		Installed app = Installed.createApp(pm, packageName);
		try {
			for (int i = 0; i < installed.size(); i++) {
				if (installed.get(i).getPackageName().equals(packageName)) {
					new Delete().from(Installed.class).where("packageName = ?", packageName).execute();
					installed.remove(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("new app = " + app.getVersionName());
		installed.add(app);
		app.save();

		for (int i = 0; i < downloadItems.size(); i++) {
			DownloadItem item = downloadItems.valueAt(i);
			if (item.getPackageName().equals(packageName)) {
				item.setAppStatus(ListApp.STATUS_INSTALLED);
				// Cancels the notification whose id equals the download item's id.
				getmNotifyManager().cancel(item.getId());
			}
		}
	}

	public void checkforUpdate(List<? extends ListApp> listApps) {
		for (ListApp listApp : listApps) {
			for (Installed temp : installed) {
				// Matches when the listed package name ends with the installed one. Each matching
				// entry is applied in turn, so the last match decides between STATUS_INSTALLED and
				// STATUS_UPDATE.
				if (listApp.getPackageName().endsWith(temp.getPackageName())) {
					listApp.setAppStatus(ListApp.STATUS_INSTALLED);
					if (listApp.getVersionCode() > temp.getVersionCode()) {
						listApp.setAppStatus(ListApp.STATUS_UPDATE);
					}
				}
			}
		}
	}

	public void checkforUpdateAndSet(List<UpdateApp> listApps) {
		for (UpdateApp listApp : listApps) {
			for (Installed temp : installed) {
				if (listApp.getPackageName().endsWith(temp.getPackageName())) {
					// Keeps the installed version name so the update list can show old and new
					// versions side by side.
					listApp.setOldVersionName(temp.getVersionName());
					listApp.setAppStatus(ListApp.STATUS_INSTALLED);
					if (listApp.getVersionCode() > temp.getVersionCode()) {
						listApp.setAppStatus(ListApp.STATUS_UPDATE);
					}
				}
			}
		}
	}

	public void checkforUpdate(ListApp listApp) {
		for (Installed temp : installed) {
			if (listApp.getPackageName().endsWith(temp.getPackageName())) {
				listApp.setAppStatus(ListApp.STATUS_INSTALLED);
				if (listApp.getVersionCode() > temp.getVersionCode()) {
					listApp.setAppStatus(ListApp.STATUS_UPDATE);
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		ActiveAndroid.dispose();
		super.onTerminate();
	}

	/**
	 * Cancels every notification of the app and empties both caches; nothing is deleted from the
	 * database.
	 */
	public void clear() {
		mNotifyManager.cancelAll();
		installed.clear();
		downloadItems.clear();
	}

}
