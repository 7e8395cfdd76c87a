/*
 * Process-wide static login state read and written by the SDK's classes, plus the local broadcast
 * action that carries a third-party account.
 */
package com.solnevio.sdk;

public class Consts {
	/** 登录时是否记住密码（保存token） */
	public static boolean IS_REMEMBER_PASSWORD = true;
	/** 本次登录是否第三方账号登录 */
	public static boolean IS_THIRD_PART = false;
	/** 正在登录的用户名（加载框显示） */
	public static String LOGIN_USERNAME;
	/** 当前登录用户 */
	public static String CUR_USERNAME;
	public static String CUR_UID;
	/** 第三方登录页面返回账号后发出的广播 */
	public static final String DO_THIRD_LOGIN = "com.solnevio.sdk.DO_THIRD_LOGIN";
}
