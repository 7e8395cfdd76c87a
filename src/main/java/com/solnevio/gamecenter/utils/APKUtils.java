package com.solnevio.gamecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solnevio.gamecenter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Installing, opening and removing apps, and the home-screen shortcut.
 */
public class APKUtils {

	/**
	 * Asks the launcher for a shortcut that opens packageName, named and drawn like this app.
	 */
	public static void addShortcut(Context context, String packageName) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}

	/**
	 * Hands the apk file to the system installer.
	 */
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Installs the apk silently with root ("su -c pm install -r"). Blocks until pm is done; true
	 * when pm reports Success.
	 */
	public static boolean installApkByCommand(String path) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "su", "-c",
					"pm install -r \"" + path + "\"" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			boolean success = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("Success")) {
					success = true;
				}
			}
			reader.close();
			return process.waitFor() == 0 && success;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Opens the app's launcher activity; tells the user when it has none.
	 */
	public static void startAPP(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Toast.makeText(context, "无法打开该应用", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Asks the system to uninstall the package.
	 */
	public static void removeApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sends the app to the background (downloads keep running) instead of closing it; shows the
	 * home screen when the task cannot be moved back.
	 */
	public static void tryHideApp(Activity activity) {
		if (!activity.moveTaskToBack(true)) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(home);
		}
	}
}
