/*
 * Shape of the cached configuration's data, read through ConfigurationResponse; public fields
 * only.
 */
package com.solnevio.sdk.bean;

import java.util.ArrayList;

/** 登录框的配置：标题（图片或文字）和第三方登录入口 */
public class ConfigurationBean {
	public Title title;
	public ArrayList<ThridPartInfo> thirdPartyLogin;

	public static class Title {
		public String img;
		public String text;
	}

	public static class ThridPartInfo {
		public String logo;
		public String url;
		public String name;
	}
}
