/*
 * Web page opened from intent extras. Its WebViewClient loads every navigation inside the view
 * itself. For the third-party login type it first checks each target URL for account parameters,
 * and when both are present it broadcasts them and closes. Downloads go to
 * PJWebViewDownLoadListener.
 */
package com.solnevio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnevio.sdk.listener.PJWebViewDownLoadListener;
import com.solnevio.sdk.utils.ResourceUtils;

/**
 * 显示 url + params 的网页（url 已带参数时 params 开头的 ? 换成 &），标题为 title。url_type 为 6 时是第三方
 * 登录页：页面最后跳转到带 username 和 token 参数的地址，这里在本应用内广播 DO_THIRD_LOGIN 交给登录框完成登录。
 */
public class H5WebViewActivity extends Activity {
	/**
	 * Compared with the url_type extra; ADPopwindowDialog passes 5, so ad pages never reach
	 * handThirdAccount.
	 */
	public static final int URL_TYPE_THIRD_LOGIN = 6;

	private WebView mWebView;
	private int mUrlType;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getLayoutId(this, "pj_activity_h5_webview"));
		Intent intent = getIntent();
		// A missing extra reads as 0, which is a plain page.
		mUrlType = intent.getIntExtra("url_type", 0);
		((TextView) findViewById(ResourceUtils.getId(this, "pj_h5_title"))).setText(intent.getStringExtra("title"));
		findViewById(ResourceUtils.getId(this, "pj_h5_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(ResourceUtils.getId(this, "pj_h5_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating by itself, so every URL is
				// loaded here, unless it was an account URL that was handled and the activity is
				// already finishing.
				if (mUrlType != URL_TYPE_THIRD_LOGIN || !handThirdAccount(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setDownloadListener(new PJWebViewDownLoadListener(this));
		String url = intent.getStringExtra("url"), params = intent.getStringExtra("params");
		// Both extras must be present. Example: url b?y=2 with params ? loads b?y=2&, while url b
		// loads b?.
		mWebView.loadUrl(url.contains("?") ? url + params.replaceFirst("^\\?", "&") : url + params);
	}

	private boolean handThirdAccount(String url) {
		Uri uri = Uri.parse(url);
		String username = uri.getQueryParameter("username");
		String token = uri.getQueryParameter("token");
		// Both parameters are needed; otherwise false, and the caller loads the URL like any
		// other.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
			return false;
		}
		Intent intent = new Intent(Consts.DO_THIRD_LOGIN);
		intent.putExtra("username", username);
		intent.putExtra("token", token);
		// Goes only through this app's LocalBroadcastManager, to receivers registered there for
		// DO_THIRD_LOGIN.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
		return true;
	}
}
