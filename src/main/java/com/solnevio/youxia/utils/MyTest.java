/*
 * Debug-only helpers that log under a shared tag, show toasts through UIUtils, or post tasks, and
 * that do nothing unless the static DEBUG flag is true.
 */
package com.solnevio.youxia.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MyTest {public static final String TAG="yxzx";

	/**
	 * Defaults to false, so nothing is shown or logged until setDebug(true) is called.
	 */
	public static boolean DEBUG = false;
	// 是否开启调试（可以设置为BuildConfig）
	
	public static void setDebug(boolean isdebug) { DEBUG = isdebug;}
	
	/**
	 * 弹土司，可跨线程
	 * @param context
	 * @param str 字符串
	 */
	public static final void toast(final Context context, final String str) {
		if (DEBUG) {
			// Routing through UIUtils.post is what lets callers on other threads show a toast.
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
						Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static final void toast(String str) {
		toast(UIUtils.getContext(), str);
	}
	public static final void toastAndLog(String str) {
		// 在toast的同时记录error级别的log
		toast(UIUtils.getContext(), str);
		e(str);
	}

	public static void d(String string) {
		if (DEBUG) {
			Log.d(TAG, string);
		}
	}
	public static void w(String string) {
		if (DEBUG) {
			Log.w(TAG, string);
		}
	}
	public static void e(String string) {
		if (DEBUG) {
			Log.e(TAG, string);
		}
	}
	public static void i(String string) {
		if (DEBUG) {
			Log.i(TAG,string);
		}
	}
	/**
	 * The TAG parameter shadows the class constant, so the caller's own tag is used.
	 */
	public static void i(String TAG,String string) {
		if (DEBUG) {
			Log.i(TAG,string);
		}
	}	
	public static void v(String string) {
		if (DEBUG) {
			Log.v(TAG, string);
		}
	}
	/**
	 * When DEBUG is false the task is dropped, not deferred.
	 */
	public static void post(Runnable task) {
		if (DEBUG) {
			UIUtils.post(task);
		}
	}
}
