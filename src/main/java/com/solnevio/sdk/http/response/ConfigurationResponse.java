/*
 * Keeps only the data object of the cached reply; the other reply fields are not held.
 */
package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

/** 缓存的登录框配置（HttpUtils 的应答格式，data 为配置） */
public class ConfigurationResponse {
	private ConfigurationBean data;

	public ConfigurationBean getData() {
		return data;
	}
}
