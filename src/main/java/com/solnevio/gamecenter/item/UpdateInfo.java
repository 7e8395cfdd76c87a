/*
 * Holds the fields of one update answer in plain getters and setters with no logic of its own;
 * being Serializable, it can be passed whole where Java serialization is used.
 */
package com.solnevio.gamecenter.item;

import java.io.Serializable;

/**
 * The self-update answer: the newest version of this app and where to download it.
 */
public class UpdateInfo implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -5025305466424407463L;
	private int versionCode;
	private String releaseDate;
	/**
	 * A raw long with no unit conversion here, while releaseDate stays text and is never parsed.
	 */
	private long fileSize;
	private String updateLog;
	private String downloadUrl;
	private String productName;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
