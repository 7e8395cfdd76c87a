/*
 * Endpoint URLs, each the shared HOST prefix plus a .do path; they are passed to HttpUtils.post,
 * as PJSDK.login does with CONFIGURATION.
 */
package com.solnevio.sdk.http;

public class Api {
	private static final String HOST = "http://sdk.example/wap/sdk4/";

	public static final String REG = HOST + "reg.do";
	public static final String LOGIN = HOST + "login.do";
	public static final String QUICK_LOGIN = HOST + "quickLogin.do";
	public static final String TOKEN_VERIFY = HOST + "tokenVerify.do";
	public static final String CONFIGURATION = HOST + "configuration.do";
}
