/*
 * Each get() wraps the same pj_cache preferences file, so separate instances see the same data. A
 * missing key reads as null, and putString writes synchronously with commit.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SDK 的缓存（如登录框配置 "configuration"），保存在 pj_cache 中 */
public class AppCacheUtils {
	private SharedPreferences mPrefs;

	private AppCacheUtils(Context context) {
		mPrefs = context.getSharedPreferences("pj_cache", Context.MODE_PRIVATE);
	}

	public static AppCacheUtils get(Context context) {
		return new AppCacheUtils(context);
	}

	public String getString(String key) {
		return mPrefs.getString(key, null);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}
}
