/*
 * Converts dp to pixels by the screen density, e.g. 3 dp at density 1.5 gives (int)(4.5 + 0.5) =
 * 5.
 */
package com.solnevio.gamecenter.utils;

import android.content.Context;

public class DpiConvert {

	/**
	 * Density-independent pixels to pixels, rounded.
	 */
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
