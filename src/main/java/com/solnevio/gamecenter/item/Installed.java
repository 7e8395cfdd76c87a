/*
 * Keeps a record of an app installed on the device, built from PackageManager data and stored
 * through ActiveAndroid in the installed table. The static createApp factories read label,
 * version, APK size, icon and install times from a PackageInfo, and one of them also saves the
 * row. save only inserts when no row with the same package name exists, so each package is stored
 * once. The icon is held both as bytes for the database and as a Drawable for display, and the
 * setters convert one into the other. The update fields are filled by callers and switch what
 * getDesc and getInfo show.
 */
package com.solnevio.gamecenter.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.utils.BitmapUtils;
import com.solnevio.gamecenter.utils.MyStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Table(name = "installed")
public class Installed extends BaseApp {
	private static final long serialVersionUID = 2443538279304147693L;
	/**
	 * Persisted icon bytes; the Drawable below is derived from them and has no column, so only
	 * these bytes survive a reload from the database.
	 */
	@Column(name = "icon")
	public byte[] icon;
	public Drawable iconDrawable;
	@Column(name = "firstInstallTime")
	public long firstInstallTime;
	@Column(name = "lastUpdateTime")
	public long lastUpdateTime;

	/**
	 * These three update fields have no column and are not stored; an update is treated as known
	 * only when the name is non-null and the code is non-zero.
	 */
	public String newVersionName;
	public int newVersionCode;
	public String updateInfo;
	public Installed() {
		icon = null;
		iconDrawable = null;
		firstInstallTime = 0;
		lastUpdateTime = 0;
		newVersionName = null;
		newVersionCode = 0;
		updateInfo = null;
	}
	public Installed(String shortName, String packageName, String versionName,
			int versionCode, long fileSize) {
		super(shortName, packageName, versionName, versionCode, fileSize);

		icon = null;
		iconDrawable = null;
		firstInstallTime = 0;
		lastUpdateTime = 0;

		newVersionName = null;
		newVersionCode = 0;
		updateInfo = null;
	}
	public int getNewVersionCode() {
		return newVersionCode;
	}
	public String getNewVersionName() {
		return newVersionName;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public long getFirstInstallTime() {
		return firstInstallTime;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Shows the new version name when an update is known, otherwise the formatted last update
	 * time; getInfo uses the same test to choose between the update notes and the readable APK
	 * size.
	 */
	public String getDesc(Context context) {

		if (newVersionName != null && newVersionCode != 0) {
			return context.getString(R.string.have_new_version) + newVersionName;
		} else {
			return context.getString(R.string.last_update_time)
					+ MyStringUtils.formatDate(getLastUpdateTime());
		}
	}


	public String getInfo(Context context) {

		if (newVersionName != null && newVersionCode != 0) {
			return updateInfo;
		} else {
			return context.getString(R.string.size)
					+ MyStringUtils.readableFileSize(fileSize);
		}
	}


	/**
	 * Decodes the stored bytes again on every call, replacing any cached Drawable, and falls back
	 * to the launcher icon when neither bytes nor a Drawable are available.
	 */
	public Drawable getIconDrawable(Context context) {
		if (icon != null) {
			iconDrawable = BitmapUtils.byteToDrawable(icon);
		}

		return iconDrawable == null ? context.getResources().getDrawable(
				R.drawable.ic_launcher) : iconDrawable;
	}

	/**
	 * Keeps icon and iconDrawable in step, so a later save writes the icon bytes too.
	 */
	public void setIconDrawable(Drawable pIconDrawable) {
		iconDrawable = pIconDrawable;
		icon = BitmapUtils.drawableToByte(iconDrawable);
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] pIcon) {
		icon = pIcon;
		iconDrawable = BitmapUtils.byteToDrawable(pIcon);
	}

	public void setFirstInstallTime(long pFirstInstallTime) {
		this.firstInstallTime = pFirstInstallTime;
	}

	public void setLastUpdateTime(long pLastUpdateTime) {
		this.lastUpdateTime = pLastUpdateTime;
	}

	/**
	 * Builds and saves a row; any exception, such as a missing applicationInfo or a failed save,
	 * makes it return null. Because save skips packages already present, calling it twice for one
	 * package leaves a single row.
	 */
	public static Installed createApp(PackageManager pm, PackageInfo packageInfo) {
		Installed about = null;
		try {

			String shortName = (String) pm
					.getApplicationLabel(packageInfo.applicationInfo);
			String packageName = packageInfo.packageName;
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;
			String pathname = packageInfo.applicationInfo.publicSourceDir;
			long firstInstallTime = packageInfo.firstInstallTime;
			long lastUpdateTime = packageInfo.lastUpdateTime;
			// Size stays 0 when the APK path does not exist on disk.
			long fileSize = 0;
			File file = new File(pathname);
			if (file.exists()) {
				fileSize = file.length();
			}
			
			about = new Installed();
			about.setShortName(shortName);
			about.setPackageName(packageName);
			about.setVersionName(versionName);
			about.setVersionCode(versionCode);
			about.setFileSize(fileSize);
			about.setIconDrawable(pm
					.getApplicationIcon(packageInfo.applicationInfo));
			about.setFirstInstallTime(firstInstallTime);
			about.setLastUpdateTime(lastUpdateTime);
			about.save();
		} catch (Exception e) {
			about = null;
		}

		return about;
	}
	
	/**
	 * Looks the package up by name and fills the same fields but does not save; an unknown name
	 * makes getPackageInfo throw, so the method returns null.
	 */
	public static Installed createApp(PackageManager pm, String packageName) {
		Installed about = null;
		try {

			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			String shortName = pm
					.getApplicationLabel(packageInfo.applicationInfo).toString();
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;
			String pathname = packageInfo.applicationInfo.publicSourceDir;
			long firstInstallTime = packageInfo.firstInstallTime;
			long lastUpdateTime = packageInfo.lastUpdateTime;
			long fileSize = 0;
			File file = new File(pathname);
			if (file.exists()) {
				fileSize = file.length();
			}

			about = new Installed(shortName, packageName, versionName,
					versionCode, fileSize);
			about.setIconDrawable(pm
					.getApplicationIcon(packageInfo.applicationInfo));
			about.setFirstInstallTime(firstInstallTime);
			about.setLastUpdateTime(lastUpdateTime);

		} catch (Exception e) {
			about = null;
		}

		return about;
	}
	
	/**
	 * Fills only package name and version data; label, size, icon and times stay at their
	 * defaults.
	 */
	public static Installed createSimpleApp(PackageManager pm, PackageInfo packageInfo) {
		Installed about = null;
		try {
			String packageName = packageInfo.packageName;
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;

			about = new Installed(null, packageName, versionName,
					versionCode, 0);
		} catch (Exception e) {
			about = null;
		}
		return about;
	}
	
	public static ArrayList<Installed> getSimpleInstalled(Context context){
		ArrayList<Installed> tmp = new ArrayList<Installed>();
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		// Keeps only packages whose FLAG_SYSTEM bit is clear, so system apps are skipped; entries
		// whose creation failed are dropped.
		for (int idex = 0; idex < packageInfos.size(); idex++) {
			PackageInfo packageInfo = packageInfos.get(idex);

			// 查看是不是系统程序
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				Installed installed = createSimpleApp(
						context.getPackageManager(), packageInfo);
				if (installed != null) {
					tmp.add(installed);
				}
				
			}

		}
		return tmp;
	}

	/**
	 * All stored rows sorted by label in ascending order.
	 */
	public static List<Installed> Installeds() {
		return new Select().from(Installed.class).orderBy("shortName ASC")
				.execute();
	}

	public static void deletByPackageName(String packageName) {

		new Delete().from(Installed.class)
				.where("packageName = ?", packageName).execute();

	}

	/**
	 * True when at least one row has this package name; save depends on it to avoid duplicate
	 * rows.
	 */
	public static boolean haveItem(String packageName) {

		Model item = new Select().from(Installed.class)
				.where("packageName = ?", packageName).executeSingle();
		return item != null ? true : false;

	}

	/**
	 * Inserts only new packages; when a row for the package already exists the call does nothing,
	 * so changes to an existing record are not written through this method.
	 */
	@Override
	public void save() {
		if (!haveItem(getPackageName())) {
			super.save();
		}
	}

	/**
	 * Empties the table and resets its AUTOINCREMENT counter in sqlite_sequence so new rows start
	 * again from id 1; any failure is ignored.
	 */
	public static void clearDB() {
		try {
			String vDelSql = "delete from 'installed'";
			SQLiteUtils.execSql(vDelSql);
			SQLiteUtils.execSql("select * from sqlite_sequence");
			SQLiteUtils
					.execSql("update sqlite_sequence set seq=0 where name='installed'");
		} catch (Exception e) {
		}

	}

}
