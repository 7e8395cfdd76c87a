/*
 * Draws one dot per page, centered in the view, with the current page's dot white and the rest
 * gray. setTotalPage resizes the row and resets the current page to 0 when it falls outside the
 * new count, while setCurrentPage ignores out-of-range pages. Dot radius and spacing are fixed in
 * dp and turned into pixels once at construction.
 */
package com.solnevio.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one highlighted.
 */
public class PageIndicatorView extends View {
	private int totalPage = 0;
	private int currentPage = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 6 * density;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		if (currentPage >= totalPage) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		if (currentPage < 0 || currentPage >= totalPage) {
			return;
		}
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row width is dots plus gaps: 5 pages at density 2 give 5*12 + 4*12 = 108 px, plus
		// padding.
		int width = (int) (totalPage * 2 * radius + Math.max(totalPage - 1, 0) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero pages draw nothing, which also keeps the gap count below from going negative.
		if (totalPage <= 0) {
			return;
		}
		float rowWidth = totalPage * 2 * radius + (totalPage - 1) * spacing;
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}
}
