/*
 * ImageView that plays the loading animation resource: start loads and applies it, and stop clears
 * it.
 */
package com.solnevio.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solnevio.gamecenter.R;

public class LoadingView extends ImageView {
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		// The animation is loaded fresh on every call, so a second start restarts it.
		Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.loading);
		startAnimation(anim);
	}

	public void stop() {
		clearAnimation();
	}
}
