/*
 * Dialogs come only from create, as both constructors are private; the caller gets an unshown
 * dialog and must call show itself.
 */
package com.solnevio.gamecenter.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * A spinning progress dialog with a message, themed like LightAlertDialog.
 */
public class LightProgressDialog extends ProgressDialog {

	public static AlertDialog create(Context context, String message) {
		LightProgressDialog dialog;
		// Holo light theme from API 14 on; older devices get the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog = new LightProgressDialog(context, THEME_HOLO_LIGHT);
		} else {
			dialog = new LightProgressDialog(context);
		}
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	private LightProgressDialog(Context context) {
		super(context);
	}

	private LightProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
