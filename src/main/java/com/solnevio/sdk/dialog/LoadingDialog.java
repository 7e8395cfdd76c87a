/*
 * A non-cancelable progress dialog that shows the current account name in coloured HTML, the given
 * message, and a frame animation started during construction.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.ResourceUtils;

public class LoadingDialog extends BaseDialog {

	TextView title;
	TextView tips;

	public LoadingDialog(Context context, String msg) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(context,
				"pj_dialog_loading"));

		title = (TextView) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_loading_title"));
		tips = (TextView) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_loading_tips"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// An empty username is replaced by a fixed guest label and written back to the shared
		// Consts field, so later readers see the label too.
		if (TextUtils.isEmpty(Consts.LOGIN_USERNAME)) {
			Logger.e("登录", "x" + Consts.LOGIN_USERNAME);
			Consts.LOGIN_USERNAME = "游客";
		}
		title.setText(Html.fromHtml("泡椒帐号："
				+ "<font color='#c30202'>" + Consts.LOGIN_USERNAME + "</font>"));
		tips.setText(msg);
		ImageView loading=(ImageView)findViewById(ResourceUtils.getId(context, "iv_loading"));
		// The iv_loading background must be an AnimationDrawable, otherwise this cast throws.
		AnimationDrawable anim=(AnimationDrawable)loading.getBackground();
		anim.start();
	}

}
