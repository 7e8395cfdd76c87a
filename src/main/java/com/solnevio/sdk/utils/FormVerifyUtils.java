/*
 * Length and pattern checks for account fields; each check rejects null.
 */
package com.solnevio.sdk.utils;

public class FormVerifyUtils {
	/** 用户名 6-15 位 */
	public static boolean checkUserName(String userName) {
		return userName != null && userName.length() >= 6 && userName.length() <= 15;
	}

	/** 密码 6-30 位 */
	public static boolean checkPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 30;
	}

	/** 11 位手机号，1 开头 */
	public static boolean checkMobile(String mobile) {
		// matches requires the whole string to fit: 1, then 3–9, then nine digits, 11 in all. E.g.
		// 13812345678 passes and 12812345678 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
