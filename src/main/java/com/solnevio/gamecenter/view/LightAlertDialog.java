/*
 * Builds alert dialogs and builders with the Holo Light theme on API 14 and later, and the default
 * theme below that. The constructors are private, so instances come only from the two create
 * factories.
 */
package com.solnevio.gamecenter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {
	public static AlertDialog create(Context context) {
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new LightAlertDialog(context, THEME_HOLO_LIGHT);
		} else {
			return new LightAlertDialog(context);
		}
	}

	private LightAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	private LightAlertDialog(Context context) {
		super(context);
	}
	
	/**
	 * Applies the same version check as LightAlertDialog.create, this time to the builder.
	 */
	public static class Builder extends AlertDialog.Builder {
		public static Builder create(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return new Builder(context, THEME_HOLO_LIGHT);
			} else {
				return new Builder(context);
			}
		}

		private Builder(Context context) {
			super(context);
		}
		private Builder(Context context, int theme) {
			super(context, theme);
		}
	}
}
