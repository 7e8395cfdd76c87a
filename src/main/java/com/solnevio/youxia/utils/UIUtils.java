package com.solnevio.youxia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and the main thread, for code that has neither at hand.
 */
public class UIUtils {
	/**
	 * The running application, as the framework's ActivityThread knows it; null outside an app.
	 */
	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs the task on the main thread.
	 */
	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
