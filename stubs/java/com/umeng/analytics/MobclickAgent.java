/*
 * Plain stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), an outside
 * statistics service that is not rebuilt here: the page and event reports go to the log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		Log.d(TAG, "event " + eventId + " " + map);
	}
}
