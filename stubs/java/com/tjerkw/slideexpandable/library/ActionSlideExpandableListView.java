/*
 * Stands in for ActionSlideExpandableListView (com.tjerkw.slideexpandable.library), which no
 * registry serves: a ListView whose rows each hold a part with id "expandable" (the action
 * buttons), shown when the row's "expandable_toggle_button" view (or, when the row has none, the
 * row itself) is tapped. One row is open at a time; a tap on one of the given button ids is
 * reported with the row's view and position.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Keeps a single open position and sets each row's expandable part to VISIBLE or GONE at once,
 * with no slide animation, unlike the library, which animates rows opening and closing; the
 * wrapping adapter reapplies that state, the toggle click and the action-button clicks each time a
 * row is bound in getView.
 */
public class ActionSlideExpandableListView extends ListView {
	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private ListAdapter mAdapter;
	private OnActionClickListener mListener;
	private int[] mButtonIds = new int[0];
	private int mOpen = -1;

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		mListener = listener;
		mButtonIds = buttonIds != null ? buttonIds : new int[0];
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mOpen = -1;
		super.setAdapter(adapter != null ? new ActionAdapter(adapter) : null);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Closes the open row; false when none was open. */
	public boolean collapse() {
		if (mOpen == -1) {
			return false;
		}
		mOpen = -1;
		showOpenRow();
		return true;
	}

	private void toggle(int position) {
		mOpen = mOpen == position ? -1 : position;
		showOpenRow();
	}

	private void showOpenRow() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View expandable = getChildAt(i).findViewById(R.id.expandable);
			if (expandable != null) {
				expandable.setVisibility(first + i == mOpen ? View.VISIBLE : View.GONE);
			}
		}
		if (mOpen >= first && mOpen < first + getChildCount()) {
			final int open = mOpen;
			post(new Runnable() {
				@Override
				public void run() {
					View row = getChildAt(open - getFirstVisiblePosition());
					if (row != null && row.getBottom() > getHeight()) {
						setSelectionFromTop(open, Math.max(0, getHeight() - row.getHeight()));
					}
				}
			});
		}
	}

	private void bind(final View row, final int position) {
		View expandable = row.findViewById(R.id.expandable);
		if (expandable != null) {
			expandable.setVisibility(position == mOpen ? View.VISIBLE : View.GONE);
		}
		View toggle = row.findViewById(R.id.expandable_toggle_button);
		(toggle != null ? toggle : row).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(position);
			}
		});
		for (int id : mButtonIds) {
			View button = row.findViewById(id);
			if (button != null) {
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClick(row, v, position);
						}
					}
				});
			}
		}
	}

	private final class ActionAdapter implements WrapperListAdapter {
		private final ListAdapter mInner;

		ActionAdapter(ListAdapter inner) {
			mInner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mInner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mInner.getView(position, convertView, parent);
			if (row != null) {
				bind(row, position);
			}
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
