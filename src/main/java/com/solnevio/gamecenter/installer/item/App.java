package com.solnevio.gamecenter.installer.item;

/**
 * An app inside a package to install, compared with what is installed
 * (MyApplication.findApps): status 4 not installed, 5 same version installed, 6 a newer version
 * installed, 7 an older version installed (can be upgraded). isChecked says whether its apk is
 * to be installed.
 */
public class App {
	public String packageName;
	public int versionCode;
	public int status;
	public boolean isChecked;
	public String versionNameInstalled;
}
