/*
 * Stands in for the download library's StorageUtils (com.yyxu.download.utils), which no registry
 * serves: the state of the external storage (the SD card) and the folders that downloads go to,
 * created when asked for.
 */
package com.yyxu.download.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
	private static final String DOWNLOAD_ROOT = "solnevio/gamecenter/download";

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		File root = Environment.getExternalStorageDirectory();
		return isSDCardPresent() && root != null && (root.canWrite() || root.mkdirs());
	}

	private static String dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_ROOT + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getApkDownloadDir() {
		return dir("apk");
	}

	public static String getZpkDownloadDir() {
		return dir("zpk");
	}

	public static String getOtherDownloadDir() {
		return dir("other");
	}
}
