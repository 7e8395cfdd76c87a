package com.solnevio.gamecenter.item;

import java.io.Serializable;

/**
 * One data package of a game, built for one kind of device (cpuName). filePath is its
 * download path and fullFilePath the whole download URL; convFileSize is the size as text.
 */
public class DataPackage implements Serializable {

	private static final long serialVersionUID = -1439367442785423615L;
	private int id;
	private String cpuName;
	private String description;
	private long fileSize;
	private String filePath;
	private String fullFilePath;
	private String convFileSize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFullFilePath() {
		return fullFilePath;
	}

	public void setFullFilePath(String fullFilePath) {
		this.fullFilePath = fullFilePath;
	}

	public String getConvFileSize() {
		return convFileSize;
	}

	public void setConvFileSize(String convFileSize) {
		this.convFileSize = convFileSize;
	}
}
