/*
 * Title-less Dialog base that keeps the context in mContext for subclasses and tracks at most one
 * loading dialog, dismissing the previous one on replacement.
 */
package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** SDK 对话框的基类，可带一个加载框 */
public class BaseDialog extends Dialog {
	protected Context mContext;
	private BaseDialog mProgressDialog;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 记下加载框并返回它，由调用者 show() */
	public BaseDialog buildProgressDialog(LoadingDialog dialog) {
		dismissProgressDialog();
		mProgressDialog = dialog;
		return dialog;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when it was not showing, so a later build starts fresh.
		mProgressDialog = null;
	}
}
