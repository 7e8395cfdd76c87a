/*
 * Reports a user action on an app to a remote statistics endpoint as a fire-and-forget POST.
 * commitstat takes the short name, id and type from a ListApp, adds the stored "pjuuid" value as
 * the user id, and passes them to toSolnevio. toSolnevio maps the type to a numeric apptype and
 * posts without a response handler.
 */
package com.solnevio.gamecenter.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.ListApp;

public class Stat {

	/**
	 * Type mapping: "ANDROID_GAME" is sent as apptype "2", "ANDROID_SOFT" as "1", and any other
	 * string is sent unchanged; a null type returns before any parameter is built.
	 */
	public static void toSolnevio(String type, String pjid, int resId,
			String appName, String operation) {
		RequestParams params = new RequestParams();
		if (type == null) {
			return;
		}
		if (type.equals("ANDROID_GAME")) {
			params.put("apptype", "2");
		} else if (type.equals("ANDROID_SOFT")) {
			params.put("apptype", "1");
		} else {
			params.put("apptype", type);
		}
		params.put("userid", pjid + "");
		params.put("resid", resId + "");
		params.put("appname", appName);
		params.put("operation", operation);
		// Nothing is posted while the stored user id is still "unknown"; the parameters built
		// above are then discarded.
		if (pjid.equals("unknown")) {
			return;
		}
		new AsyncHttpClient().post("http://my.gamecenter.example/gamecenter/stat.do", params, null);
	}

	public static void toUmeng() {}

	/**
	 * A null app sends nothing; otherwise the stored "pjuuid" string becomes the userid parameter.
	 */
	public static void commitstat(Context context, ListApp app,
			String operation) {
		if (app != null) {
			String appName = app.getShortName();
			String pjid = Info.getString(context, "pjuuid");
			int resId = app.getId();
			String type = app.getAppType();
			toSolnevio(type, pjid, resId, appName, operation);
		}
	}
}
