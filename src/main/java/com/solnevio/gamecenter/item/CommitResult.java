package com.solnevio.gamecenter.item;

/**
 * The answer to a published comment: the server's message.
 */
public class CommitResult {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
