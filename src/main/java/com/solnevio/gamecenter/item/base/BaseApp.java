/*
 * Common base of app items built on ActiveAndroid's Model, so table-mapped subclasses inherit the
 * @Column fields as columns. Only shortName, packageName and fileSize are columns; versionName and
 * versionCode live in memory only. Both constructors run Model's constructor first, and the full
 * one just copies its five arguments.
 */
package com.solnevio.gamecenter.item.base;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * Fields shared by every app item (list entries, downloads, installed apps). shortName,
 * packageName and fileSize are stored as columns by the tables of the subclasses.
 */
public class BaseApp extends Model implements Serializable, Cloneable {

	private static final long serialVersionUID = 3380537422315128117L;
	@Column(name = "shortName")
	public String shortName;
	@Column(name = "packageName")
	public String packageName;
	public String versionName;
	public int versionCode;
	@Column(name = "fileSize")
	public long fileSize;

	/**
	 * ActiveAndroid builds instances through this no-argument constructor when it reads rows.
	 */
	public BaseApp() {
		super();
	}

	public BaseApp(String shortName, String packageName, String versionName,
			int versionCode, long fileSize) {
		super();
		this.shortName = shortName;
		this.packageName = packageName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.fileSize = fileSize;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
