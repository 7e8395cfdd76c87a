package com.solnevio.gamecenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that can tell whether a touch falls on it, so a page's swipe gesture can leave the
 * gallery's own swipes alone.
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True when the event's screen position lies inside the gallery's visible area.
	 */
	public boolean isTouched(MotionEvent event) {
		Rect rect = new Rect();
		if (!isShown() || !getGlobalVisibleRect(rect)) {
			return false;
		}
		int[] window = new int[2];
		int[] screen = new int[2];
		getLocationInWindow(window);
		getLocationOnScreen(screen);
		// getGlobalVisibleRect is in window coordinates; move it to the screen like the raw
		// event position.
		rect.offset(screen[0] - window[0], screen[1] - window[1]);
		return rect.contains((int) event.getRawX(), (int) event.getRawY());
	}
}
