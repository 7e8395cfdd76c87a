/*
 * Stands in for StickyListHeadersListView (com.emilsjolander.components.stickylistheaders), which no
 * registry serves: a ListView that, given a StickyListHeadersAdapter, shows each group's header
 * above the group's first row and keeps the header of the topmost group pinned at the top while
 * it scrolls. Rows keep the adapter's positions (a header is part of its row, not a row itself).
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter mHeaders;
	private View mSticky;

	/**
	 * This stub has only the two-argument constructor, while the library's class can also be built
	 * from a Context alone or with a default style attribute.
	 */
	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mSticky = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mHeaders = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new HeaderAdapter(mHeaders));
		} else {
			mHeaders = null;
			super.setAdapter(adapter);
		}
	}

	boolean startsGroup(int position) {
		return position == 0 || mHeaders.getHeaderId(position) != mHeaders.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (mHeaders == null || getChildCount() == 0 || first >= mHeaders.getCount()) {
			return;
		}
		if (getChildAt(0).getTop() >= getPaddingTop() && startsGroup(first)) {
			return;
		}
		mSticky = mHeaders.getHeaderView(first, mSticky, this);
		if (mSticky == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mSticky.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mSticky.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mSticky.layout(0, 0, width, mSticky.getMeasuredHeight());

		// the next group's header pushes the pinned one up
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Row && ((Row) child).showsHeader()) {
				top = Math.min(top, child.getTop() - mSticky.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mSticky.draw(canvas);
		canvas.restore();
	}

	/** One list row: the group's header (shown on the group's first row only) over the adapter's row. */
	static final class Row extends LinearLayout {
		View header;
		View item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		boolean showsHeader() {
			return header != null && header.getVisibility() == VISIBLE;
		}

		void bind(View newHeader, View newItem) {
			if (newItem != item) {
				if (item != null) {
					removeView(item);
				}
				item = newItem;
				addView(newItem);
			}
			if (newHeader != null && newHeader != header) {
				if (header != null) {
					removeView(header);
				}
				header = newHeader;
				// a tap on the header is not a tap on the row
				header.setClickable(true);
				addView(header, 0);
			}
			if (header != null) {
				header.setVisibility(newHeader != null ? VISIBLE : GONE);
			}
		}
	}

	private final class HeaderAdapter implements WrapperListAdapter {
		private final StickyListHeadersAdapter mInner;

		HeaderAdapter(StickyListHeadersAdapter inner) {
			mInner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mInner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			View item = mInner.getView(position, row.item, row);
			View header = startsGroup(position) ? mInner.getHeaderView(position, row.header, row) : null;
			row.bind(header, item);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mInner.isEmpty();
		}
	}
}
