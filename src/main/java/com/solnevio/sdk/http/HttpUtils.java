/*
 * Wraps one shared async client. Each post maps the client's callbacks onto an HttpListener: a
 * parsed reply goes to onSuccess or onFailure according to its code, while unparseable bodies and
 * transport errors go to onExcetion.
 */
package com.solnevio.sdk.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步 POST，应答为 {"code":"0","msg":"...","data":...}，code 为 "0" 表示成功。
 */
public class HttpUtils {
	private static final String CODE_SUCCESS = "0";

	private static AsyncHttpClient sClient = new AsyncHttpClient();

	public static void post(String url, Map<String, String> params, final HttpListener listener) {
		sClient.post(url, new RequestParams(params), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(String content) {
				JSONObject json;
				try {
					json = new JSONObject(content);
				} catch (JSONException e) {
					Logger.e("HttpUtils", "bad answer: " + content);
					listener.onExcetion(e.getMessage());
					return;
				}
				// A missing code, or any code other than 0, goes to onFailure along with the
				// reply's msg.
				String code = json.optString("code");
				if (CODE_SUCCESS.equals(code)) {
					listener.onSuccess(json, json.optString("msg"));
				} else {
					listener.onFailure(code, json.optString("msg"));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Logger.e("HttpUtils", "request failed: " + error);
				listener.onExcetion(String.valueOf(error));
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		});
	}
}
