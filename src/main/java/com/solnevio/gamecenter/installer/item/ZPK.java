package com.solnevio.gamecenter.installer.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.solnevio.gamecenter.R;

/**
 * A .zpk package: a zip holding the app's apk, its icon, a Base64 manifest (name, version,
 * package, data path, modes) and the game data that goes to correctPath on the storage.
 */
public class ZPK extends App {
	/** the .zpk file */
	public String path;
	/** where the data goes, ending with "/" */
	public String correctPath;
	public String apkPath;
	public String iconPath;
	public String manifestPath;
	public String name;
	public String versionName;
	public String update;
	public String mode;
	public int minSdk;
	public int appType;
	public long apkSize;
	public long dataSize;
	public boolean isDataChecked;
	public Drawable AppIcon;
	public Bitmap bitmap;

	/**
	 * What the install would do, from the status MyApplication.findApps set.
	 */
	public String getStatusDesc(Context context) {
		switch (status) {
		case 5:
			return context.getString(R.string.zpk_status_installed);
		case 6:
			return context.getString(R.string.zpk_status_newer_installed, versionNameInstalled);
		case 7:
			return context.getString(R.string.zpk_status_update, versionNameInstalled);
		default:
			return context.getString(R.string.zpk_status_not_installed);
		}
	}

	public int getStatusColor() {
		switch (status) {
		case 5:
			return Color.GRAY;
		case 6:
			return Color.RED;
		case 7:
			return Color.rgb(0x00, 0x99, 0x00);
		default:
			return Color.BLUE;
		}
	}
}
