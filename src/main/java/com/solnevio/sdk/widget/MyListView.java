/*
 * Forces ListView to lay out every row by measuring against a huge AT_MOST height.
 */
package com.solnevio.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 展开全部条目高度的 ListView，用于对话框中的下拉列表 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the size bits beside the two mode bits; with AT_MOST,
		// ListView sums all row heights.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
