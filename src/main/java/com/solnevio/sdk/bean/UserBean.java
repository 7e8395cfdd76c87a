/*
 * Mutable holder passed to LoginListener.onSuccess. Only userName, token, uid and password have
 * getters; nickname, email, mobile, createdTime and activeTime are set but read back only through
 * toString.
 */
package com.solnevio.sdk.bean;

/** 登录成功后交给游戏的用户信息 */
public class UserBean {
	private String userName;
	private String token;
	private String uid;
	private String nickname;
	private String email;
	private String createdTime;
	private String activeTime;
	private String mobile;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// Lists every field except password, with unset fields printed as null.
		return "UserBean{userName=" + userName + ", uid=" + uid + ", token=" + token + ", nickname=" + nickname
				+ ", email=" + email + ", mobile=" + mobile + ", createdTime=" + createdTime + ", activeTime="
				+ activeTime + "}";
	}
}
