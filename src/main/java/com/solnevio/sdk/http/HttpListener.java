package com.solnevio.sdk.http;

import com.solnevio.sdk.utils.Utils;

import org.json.JSONObject;

/** HttpUtils 的回调，都在主线程：onStart，然后 onSuccess / onFailure / onExcetion 之一，最后 onFinish */
public class HttpListener {

	public void onStart() {
	}

	/** code 为成功，json 为整个应答 */
	public void onSuccess(JSONObject json, String msg) {
	}

	/** 服务器返回的错误 */
	public void onFailure(String code, String msg) {
		Utils.showToast(msg);
	}

	/** 网络或解析异常 */
	public void onExcetion(String msg) {
		Utils.showToast("网络异常，请稍后重试");
	}

	public void onFinish() {
	}
}
