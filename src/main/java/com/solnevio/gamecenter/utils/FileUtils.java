package com.solnevio.gamecenter.utils;

import android.content.Context;
import android.os.Environment;

import com.solnevio.gamecenter.installer.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the installer and the settings: the storage root, deleting, moving to the
 * installer's tmp directory and clearing the cache.
 */
public class FileUtils {

	/**
	 * The external storage root, without a trailing separator.
	 */
	public static String sdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Deletes the file, or the directory with all it holds. A null or missing path does nothing.
	 */
	public static void del(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	/**
	 * Deletes everything inside the directory and keeps the directory; a plain file is left alone.
	 */
	public static void clearDir(String path) {
		if (path == null) {
			return;
		}
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	/**
	 * Moves the file into the installer's tmp directory (same name) and returns its new path.
	 */
	public static String moveFileToTmp(String path) throws IOException {
		File src = new File(path);
		File dest = new File(Constant.getTmpDir(), src.getName());
		if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
			return dest.getAbsolutePath();
		}
		if (dest.exists()) {
			dest.delete();
		}
		if (!src.renameTo(dest)) {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			src.delete();
		}
		return dest.getAbsolutePath();
	}

	/**
	 * Empties the app's cache directories (the downloaded images live there).
	 */
	public static void clearCache(Context context) {
		if (context.getCacheDir() != null) {
			clearDir(context.getCacheDir().getAbsolutePath());
		}
		if (context.getExternalCacheDir() != null) {
			clearDir(context.getExternalCacheDir().getAbsolutePath());
		}
	}

	private static void delete(File file) {
		clearDir(file.getPath());
		file.delete();
	}
}
