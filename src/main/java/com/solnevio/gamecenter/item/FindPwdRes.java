/*
 * Carries the message text and success flag returned by a password-recovery request.
 */
package com.solnevio.gamecenter.item;

public class FindPwdRes {
	private String msg;
	private boolean operate;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public boolean isOperate() {
		return operate;
	}
	public void setOperate(boolean operate) {
		this.operate = operate;
	}
}
