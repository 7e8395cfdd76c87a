/*
 * Stands in for AppMsg (com.devspark.appmsg), which no registry serves: a short message shown as
 * a bar over the top of an activity's content, removed again after the style's duration.
 */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppMsg {
	public static class Style {
		private final int duration;
		private final int background;

		public Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}

	/** Shown for three seconds on blue. */
	public static final Style STYLE_INFO = new Style(3000, 0xff33b5e5);

	private final Activity mActivity;
	private final TextView mView;
	private final Style mStyle;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		mActivity = activity;
		mStyle = style;
		mView = new TextView(activity);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(style.background);
		mView.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
				.getDisplayMetrics());
		mView.setPadding(pad, pad, pad, pad);
	}

	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		return new AppMsg(context, text, style);
	}

	public void show() {
		final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content == null || mView.getParent() != null) {
			return;
		}
		content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(mView);
			}
		}, mStyle.duration);
	}
}
