/*
 * Holder for one ad: AdDao fills it from its table, and ADPopwindowDialog shows title and
 * titleIcon and opens url.
 */
package com.solnevio.sdk.bean;

/** 登录后弹出的广告 */
public class AdPopBean {
	public String id;
	public String title;
	public String url;
	public String titleIcon;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleIcon(String titleIcon) {
		this.titleIcon = titleIcon;
	}
}
