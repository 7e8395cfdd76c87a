/*
 * Hands a page's download URL to whichever app handles ACTION_VIEW for it, ignoring the type and
 * size that the WebView reports.
 */
package com.solnevio.sdk.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 网页中的下载链接交给系统处理 */
public class PJWebViewDownLoadListener implements DownloadListener {
	private Context mContext;

	public PJWebViewDownLoadListener(Context context) {
		mContext = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
