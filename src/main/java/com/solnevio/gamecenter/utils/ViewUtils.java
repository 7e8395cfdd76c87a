package com.solnevio.gamecenter.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Locks and unlocks a form while its request runs.
 */
public class ViewUtils {

	/**
	 * Disables every view inside the group, at any depth.
	 */
	public static void disableSubControls(ViewGroup group) {
		setSubControlsEnabled(group, false);
	}

	/**
	 * Enables every view inside the group, at any depth.
	 */
	public static void enableSubControls(ViewGroup group) {
		setSubControlsEnabled(group, true);
	}

	private static void setSubControlsEnabled(ViewGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setSubControlsEnabled((ViewGroup) child, enabled);
			}
		}
	}
}
