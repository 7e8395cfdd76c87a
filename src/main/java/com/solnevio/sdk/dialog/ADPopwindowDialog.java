/*
 * Ad dialog built from one AdPopBean. The image is loaded from titleIcon through the shared image
 * loader. Tapping the image opens H5WebViewActivity on the ad's url and closes the dialog, and the
 * close button just dismisses. canShow tells whether a context can host it.
 */
package com.solnevio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;

/** 登录后弹出的广告：标题和图片，点击图片打开广告页 */
public class ADPopwindowDialog extends BaseDialog {

	public ADPopwindowDialog(Context context, final AdPopBean bean) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_ad_popwindow"));
		TextView title = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_ad_title"));
		ImageView image = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_ad_image"));
		ImageButton close = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_ad_close"));
		title.setText(bean.title);
		ImageLoaderFactory.getImageLoader(mContext).displayImage(bean.titleIcon, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, H5WebViewActivity.class);
				intent.putExtra("url", bean.url);
				// H5WebViewActivity turns this ? into & when url already has a query, e.g. b?y=2
				// becomes b?y=2&.
				intent.putExtra("params", "?");
				// 5 is not the third-party login type 6, so every link in the page loads normally.
				intent.putExtra("url_type", 5);
				intent.putExtra("title", bean.title);
				// Needed when mContext is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 只能在仍在前台的 Activity 上弹出 */
	public static boolean canShow(Context context) {
		// False for a non-activity context such as the application, and for an activity that is
		// already finishing.
		return context instanceof Activity && !((Activity) context).isFinishing();
	}
}
