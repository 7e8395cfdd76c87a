package com.solnevio.gamecenter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public class NetworkControl {

	/**
	 * "wifi", "mobile", "none" (not connected) or the lower-case type name of another network;
	 * never null.
	 */
	public static String getNetTypeString(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
		}
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean getNetworkState(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
