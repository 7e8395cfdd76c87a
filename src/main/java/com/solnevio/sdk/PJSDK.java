/*
 * Static entry point. login() stores the game's activity, fetches the login-dialog configuration,
 * then shows the dialog. Utils later uses that stored activity for toasts and preferences.
 * showFloatingView overlays the current account, but only after setLogined(true).
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/** 游戏接入 SDK 的入口 */
public class PJSDK {
	/**
	 * Null until login() runs; Utils' preference methods depend on it.
	 */
	private static Activity sContext;
	private static boolean sLogined;
	private static TextView sFloatingView;

	/** 取登录框配置存入缓存（失败时用已存的），然后在游戏的 Activity 上显示登录框，结果交给 listener */
	public static void login(final Activity activity, final LoginListener listener) {
		sContext = activity;
		HttpUtils.post(Api.CONFIGURATION, new HashMap<String, String>(), new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				AppCacheUtils.get(activity).putString("configuration", json.toString());
			}

			@Override
			public void onFinish() {
				// In onFinish, so the dialog appears after success, server error or network
				// failure alike, using whatever configuration is cached.
				new MainDialog(activity, listener).show(false);
			}
		});
	}

	public static Activity getContext() {
		return sContext;
	}

	public static void setLogined(boolean logined) {
		sLogined = logined;
	}

	/** 登录后在游戏界面左上角浮动显示当前帐号 */
	public static void showFloatingView() {
		if (sContext == null || !sLogined) {
			return;
		}
		// Rebuilt when login() got another activity, since the old view lives in that activity's
		// window; otherwise only the text is refreshed.
		if (sFloatingView == null || sFloatingView.getContext() != sContext) {
			sFloatingView = new TextView(sContext);
			sFloatingView.setBackgroundColor(0xAA000000);
			sFloatingView.setTextColor(Color.WHITE);
			// Rounded to pixels, e.g. 6 dp at density 3 gives 18 px.
			int pad = Utils.dip2px(sContext, 6);
			sFloatingView.setPadding(pad, pad, pad, pad);
			ViewGroup content = (ViewGroup) sContext.findViewById(android.R.id.content);
			content.addView(sFloatingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		}
		sFloatingView.setText("帐号：" + Consts.CUR_USERNAME);
	}
}
