/*
 * Describes one app as listed by the store, with catalogue data, a download location and a
 * download status code. filePath is normalised on set and get by cutting it at the last '?' when
 * it holds "random=", and the local APK and partial-download paths are derived lazily from it
 * through DownloadUtils. Only fields carrying a Column annotation map to ActiveAndroid columns;
 * the rest live in memory or in Java serialization.
 */
package com.solnevio.gamecenter.item;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.solnevio.gamecenter.utils.TimeConverter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ListApp extends BaseApp implements Serializable{

	private static final long serialVersionUID = -8666574009647138632L;
	@Column(name = "appType")
	public String appType;
	@Column(name = "icon")
	public String iconPath;
	/**
	 * Store-side id, kept in column app_id; getWebSite puts it into the page format string.
	 */
	@Column(name = "app_id")
	public int id;
	@Column(name = "filePath")
	public String filePath;
	public String apkPath;
	public String apkTempPath;
	@Column(name = "app_status")
	public int appStatus;
	public boolean isRecommand;
	public boolean hasDataPackage;
	public String shortDesc;
	public String allDownCount;
	public String releaseDate;
	public String releaseDateV; 
	public boolean supportCheat;
	public boolean supportBackup;
	public ArrayList<DataPackage> dataPackages;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	/**
	 * Parses the raw count as an int before formatting, so a null or non-numeric value throws
	 * NumberFormatException.
	 */
	public String getAllDownCount() {
		return TimeConverter.convertCount(Integer.parseInt(allDownCount));
	}

	public void setAllDownCount(String allDownCount) {
		this.allDownCount = allDownCount;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public String getReleaseDateV() {
		return releaseDateV;
	}

	public void setReleaseDateV(String releaseDateV) {
		this.releaseDateV = releaseDateV;
		System.out.println("setReleaseDateV = "+releaseDateV);
	}

	
	/**
	 * Resolves the downloaded file from the trimmed filePath on first need and caches the absolute
	 * path only if the file exists, so a missing file is looked up again on the next call.
	 */
	public String getApkPath() {
		if (apkPath == null) {
			if (filePath != null) {
				File file = DownloadUtils.getDownloadNameByUrl(getFilePath());
				if (file.exists()) {
					apkPath = file.getAbsolutePath();
				}
			}
		}
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	
	/**
	 * Same lookup for the in-progress file with the .download suffix; once cached, the path is
	 * returned without checking the file again.
	 */
	public String getApkTempPath() {
		if (apkTempPath == null) {
			if (filePath != null) {
				File file = DownloadUtils.getDownloadNameByUrl(getFilePath(),".download");
				if (file.exists()) {
					apkTempPath = file.getAbsolutePath();
				}
			}
		}
		return apkTempPath;
	}

	public void setApkTempPath(String apkTempPath) {
		this.apkTempPath = apkTempPath;
	}

	/**
	 * Cuts from the last '?' when "random=" appears, e.g. "a.apk?random=5" becomes "a.apk". A null
	 * filePath stays null; "random=" with no '?' throws.
	 */
	public String getFilePath() {
		System.out.println("getFilePath = " + filePath);
		if (filePath != null && filePath.contains("random=")) {
			filePath = filePath.substring(0, filePath.lastIndexOf("?"));
			System.out.println("getFilePath = " + filePath);
		}
		return filePath;
	}

	/**
	 * Applies the same trimming as getFilePath before storing, e.g. "x.apk?random=9" stores
	 * "x.apk".
	 */
	public void setFilePath(String filePath) {
		if (filePath != null && filePath.contains("random=")) {
			this.filePath = filePath.substring(0, filePath.lastIndexOf("?"));
		} else {
			this.filePath = filePath;
		}
	}

	public boolean isSupportCheat() {
		return supportCheat;
	}

	public void setSupportCheat(boolean supportCheat) {
		this.supportCheat = supportCheat;
	}

	public boolean isSupportBackup() {
		return supportBackup;
	}

	public void setSupportBackup(boolean supportBackup) {
		this.supportBackup = supportBackup;
	}

	public boolean isRecommand() {
		return isRecommand;
	}
	
	public boolean isHasDataPackage() {
		return hasDataPackage;
	}


	public void setHasDataPackage(boolean hasDataPackage) {
		this.hasDataPackage = hasDataPackage;
	}

	public void setRecommand(boolean isRecommand) {
		this.isRecommand = isRecommand;
	}
	
	 /**
	  * Values kept in appStatus, from -1 (STATUS_UPDATE) through 5 (STATUS_INSTALLED); a new
	  * instance holds 0, which equals STATUS_NORMAL.
	  */
	 public static final int STATUS_UPDATE = -1;
	 public static final int STATUS_NORMAL = 0;
	 public static final int STATUS_PRE = 1;
	 public static final int STATUS_ING = 2;
	 public static final int STATUS_PAUSE = 3;
	 public static final int STATUS_ED = 4;
	 public static final int STATUS_INSTALLED = 5;

	public ArrayList<DataPackage> getDataPackages() {
		return dataPackages;
	}

	public void setDataPackages(ArrayList<DataPackage> dataPackages) {
		this.dataPackages = dataPackages;
	}


	public String getAppType() {
		return appType;
	}


	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	
	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	/**
	 * Empty without a count (data packages); throws as getAllDownCount does when it is not numeric.
	 */
	public String getInfo() {
		if(allDownCount==null) return "";
		if(releaseDateV!=null){
			return "下载："+getAllDownCount();
		}else{
			return "下载："+getAllDownCount();
		}
	}
	
	/**
	 * Fills the resource_html format string with the app id.
	 */
	public String getWebSite(final Context pContext){
		return String.format(pContext.getString(R.string.resource_html),
				getId());
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
