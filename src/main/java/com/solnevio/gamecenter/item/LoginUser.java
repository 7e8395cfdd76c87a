package com.solnevio.gamecenter.item;

/**
 * The answer to login and register: operate tells whether it passed, msg is the server's text,
 * uid and pjuid identify the user and icon is the avatar URL.
 */
public class LoginUser {
	private boolean operate;
	private String msg;
	private String uid;
	private String pjuid;
	private String icon;

	public boolean isOperate() {
		return operate;
	}

	public void setOperate(boolean operate) {
		this.operate = operate;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPjuid() {
		return pjuid;
	}

	public void setPjuid(String pjuid) {
		this.pjuid = pjuid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
