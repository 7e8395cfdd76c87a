/*
 * Stands in for SlidingMenu (com.slidingmenu.lib), which no registry serves: a menu view that lies
 * behind the content view. Opening moves the content aside (leaving the behind offset of it in
 * view) and shows the menu; closing moves it back and hides the menu. With touch mode FULLSCREEN
 * a sideways drag on the content opens it; a tap or drag on the open content closes it. While
 * sliding is disabled the menu stays shut.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mOpen;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mScrollScale;
	private float mFadeDegree;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private int mDragStart;
	private int mDragOffset;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** The frame that holds the content view. */
	public FrameLayout getAboveContainer() {
		return mAbove;
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled && mOpen) {
			settle(false);
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How far the menu moves along with the content, 0 (still) to 1 (with it). */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	/** How dark the menu is while the content still covers it, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	/**
	 * Opens a shut menu (when sliding is enabled), else shuts it; the closed listener hears of every
	 * shutting, even of a menu that was shut already.
	 */
	public void toggle() {
		settle(!mOpen && mSlidingEnabled);
	}

	private void settle(boolean open) {
		mDragging = false;
		mOpen = open;
		mBehind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
		if (open) {
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		} else if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private int behindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int aboveLeft() {
		if (mDragging) {
			return mDragOffset;
		}
		return mOpen ? behindWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		int left = aboveLeft();
		int behindWidth = behindWidth();
		int behindLeft = (int) ((left - behindWidth) * mScrollScale);
		mBehind.layout(behindLeft, 0, behindLeft + behindWidth, height);
		mAbove.layout(left, 0, left + (r - l), height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = mAbove.getLeft();
		if (left <= 0) {
			return;
		}
		int behindWidth = behindWidth();
		if (mFadeDegree > 0 && behindWidth > 0 && left < behindWidth) {
			int alpha = (int) (255 * mFadeDegree * (1f - left / (float) behindWidth));
			canvas.save();
			canvas.clipRect(0, 0, left, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// a touch on the open content is the menu's
			return mOpen && mDownX >= aboveLeft();
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return false;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		if (!mSlidingEnabled || (!mOpen && mTouchModeAbove != TOUCHMODE_FULLSCREEN)) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mOpen ? dx < 0 : dx > 0)) {
			mDragStart = aboveLeft();
			mDragOffset = mDragStart;
			mDragging = true;
			mBehind.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mOpen || (mSlidingEnabled && mTouchModeAbove == TOUCHMODE_FULLSCREEN);
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				int offset = mDragStart + (int) (ev.getX() - mDownX);
				mDragOffset = Math.max(0, Math.min(behindWidth(), offset));
				requestLayout();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle(mDragOffset > behindWidth() / 2);
			} else if (mOpen) {
				settle(false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle(mOpen);
			}
			return true;
		default:
			return true;
		}
	}
}
