/*
 * Posts a usage event (operation code, resource id, resource type) together with product, version,
 * channel, IMEI and device mode read from a Bean built on the calling context. The short overload
 * reports resource id 0 with the game type. The full request URL with query string is printed
 * before the asynchronous POST, and the response body is printed on success.
 */
package com.solnevio.gamecenter.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.item.Bean;

import java.net.URLEncoder;

public class StatService {
	private static final String Url = "http://stat.gamecenter.example/stat.html";
	/**
	 * Operation codes sent as the "operation" parameter.
	 */
	public static final int OPERATION_OPNE_APP = 1;
	public static final int OPERATION_DOWN = 3;
	public static final int OPERATION_DOWN_SUCCESS = 4;
	
	/**
	 * Resource type codes; 1 and 2 match the resType values that sendStat writes.
	 */
	public static final int RES_TYPE_SOFT = 1;
	public static final int RES_TYPE_GAME = 2;
	public static final int RES_TYPE_BACKUP = 3;
	public static void sendStat(Context context, int oper){
		sendStat(context, oper, 0, "ANDROID_GAME");
	}
	public static void sendStat(Context context, int oper, int resourceId, String resType){
		Bean bean = new Bean(context);
		RequestParams params = new RequestParams();
		params.put("product", bean.product);
		params.put("productVersion", bean.productVersion + "");
		params.put("cid", bean.channel_id);
		params.put("imei", bean.IMEI);
		try {
			// If encoding throws, the "mode" parameter is left out and the rest of the request is
			// still sent.
			params.put("mode", URLEncoder.encode(bean.mode, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		params.put("operation", oper + "");
		params.put("resourceId", resourceId + "");
		// Only "ANDROID_SOFT" maps to "1"; "ANDROID_GAME" and every other string are reported as
		// "2".
		if(resType.equals("ANDROID_SOFT")){
			params.put("resType", "1");
		}else{
			params.put("resType", "2");
		}
		System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params));
		new AsyncHttpClient().post(Url, params, new AsyncHttpResponseHandler(){

			@Override
			protected void handleSuccessMessage(int statusCode,
					String responseBody) {
				super.handleSuccessMessage(statusCode, responseBody);
				System.out.println("sendStat = " + responseBody);
			}});
	}
}
