package com.solnevio.gamecenter.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solnevio.gamecenter.R;

/**
 * A fragment that shows a progress view until its content is ready, and an empty view (image and
 * text) when there is nothing or an error. Subclasses inflate their own layout and hand it over
 * with setContentView; onCreateView returns the frame that holds the three.
 */
public class BaseFragment extends SherlockFragment implements View.OnClickListener {
	private View mRootView;
	private View mProgressContainer;
	private ViewGroup mContentContainer;
	private View mContentView;
	private View mEmptyView;
	private ImageView mEmptyImage;
	private TextView mEmptyText;
	private boolean mContentShown = false;
	private boolean mContentEmpty = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.base_fragment, container, false);
		mProgressContainer = mRootView.findViewById(R.id.base_frag_progress);
		mContentContainer = (ViewGroup) mRootView.findViewById(R.id.base_frag_content);
		mEmptyView = mRootView.findViewById(R.id.base_frag_empty);
		mEmptyImage = (ImageView) mRootView.findViewById(R.id.base_frag_empty_image);
		mEmptyText = (TextView) mRootView.findViewById(R.id.base_frag_empty_text);
		updateViews();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		mRootView = null;
		mProgressContainer = null;
		mContentContainer = null;
		mContentView = null;
		mEmptyView = null;
		mEmptyImage = null;
		mEmptyText = null;
		super.onDestroyView();
	}

	/**
	 * Puts the view in the content area, in place of an earlier one.
	 */
	public void setContentView(View view) {
		if (mContentContainer == null || view == null) {
			return;
		}
		if (mContentView != null) {
			mContentContainer.removeView(mContentView);
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mContentContainer.addView(view, 0);
		mContentView = view;
		updateViews();
	}

	/**
	 * Shows the content (or the empty view) when true, the progress view when false. The state is
	 * kept, so it may be set before the content view is.
	 */
	public void setContentShown(boolean shown) {
		mContentShown = shown;
		updateViews();
	}

	/**
	 * Shows the empty view in place of the content when true.
	 */
	public void setContentEmpty(boolean empty) {
		mContentEmpty = empty;
		updateViews();
	}

	/**
	 * The empty view's text and image; tapping it does nothing.
	 */
	public void setEmptyText(int text, int image) {
		setEmptyText(text, image, null);
	}

	/**
	 * The empty view's text and image, and what a tap on it does.
	 */
	public void setEmptyText(int text, int image, View.OnClickListener listener) {
		if (mEmptyView == null) {
			return;
		}
		mEmptyText.setText(text);
		mEmptyImage.setImageResource(image);
		mEmptyView.setOnClickListener(listener);
		mEmptyView.setClickable(listener != null);
	}

	/**
	 * Shows the empty view with this text and image.
	 */
	public void setNoContent(int text, int image) {
		setContentEmpty(true);
		setEmptyText(text, image);
		setContentShown(true);
	}

	/**
	 * Shows the network error; a tap reloads the fragment (its doRefresh).
	 */
	public void setNetWorkError(BaseFragment fragment) {
		setContentEmpty(true);
		setEmptyText(R.string.net_work_error, R.drawable.icon_weibo, fragment);
		setContentShown(true);
	}

	/**
	 * Shows that the answer could not be read; a tap reloads the fragment (its doRefresh).
	 */
	public void setDecodeError(BaseFragment fragment) {
		setContentEmpty(true);
		setEmptyText(R.string.other_error_refresh, R.drawable.icon_weibo, fragment);
		setContentShown(true);
	}

	/**
	 * Loads the fragment's data again; subclasses that load data override it.
	 */
	protected void doRefresh() {
	}

	/**
	 * A tap on the error view reloads.
	 */
	@Override
	public void onClick(View v) {
		if (v != null && v == mEmptyView) {
			doRefresh();
		}
	}

	private void updateViews() {
		if (mRootView == null) {
			return;
		}
		mProgressContainer.setVisibility(mContentShown ? View.GONE : View.VISIBLE);
		mContentContainer.setVisibility(mContentShown ? View.VISIBLE : View.GONE);
		if (mContentView != null) {
			mContentView.setVisibility(mContentEmpty ? View.GONE : View.VISIBLE);
		}
		mEmptyView.setVisibility(mContentEmpty ? View.VISIBLE : View.GONE);
	}
}
