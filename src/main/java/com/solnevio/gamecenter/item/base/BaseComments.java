/*
 * A plain holder of one comment's fields with getters and setters only; every field is a String,
 * including createdTimeV, which is kept as given and never parsed into a date here.
 */
package com.solnevio.gamecenter.item.base;

/**
 * One comment as the comment list returns it.
 */
public class BaseComments {
	private String face;
	private String userName;
	private String content;
	private String createdTimeV;
	/**
	 * uid and userId are two separate fields; nothing here ties or compares them.
	 */
	private String uid;
	private String userId;

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedTimeV() {
		return createdTimeV;
	}

	public void setCreatedTimeV(String createdTimeV) {
		this.createdTimeV = createdTimeV;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
