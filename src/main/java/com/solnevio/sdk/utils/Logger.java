/*
 * Forwards messages to Android's log at error level.
 */
package com.solnevio.sdk.utils;

import android.util.Log;

public class Logger {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
