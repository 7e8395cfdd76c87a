/*
 * Load-more footer for a list: a centred row, inflated from a layout, that holds a spinner and a
 * text label. Its three show methods switch it between loading, idle and no-more states.
 */
package com.solnevio.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnevio.gamecenter.R;

public class FooterView extends LinearLayout{
	private View view;
	private ProgressBar loadingBar;
	private TextView moreText;

	public FooterView(Context context) {
		this(context,null);
	}
	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view =LayoutInflater.from(getContext()).inflate(R.layout.frag_list_footer, null);
		loadingBar=(ProgressBar) view.findViewById(R.id.list_footer_loading_progressBar);
		moreText=(TextView) view.findViewById(R.id.list_footer_loading_textView);
		addView(view);
		setGravity(Gravity.CENTER);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Disables the footer while the spinner shows; showNormal enables it again.
	 */
	public void showLoading(){
		setEnabled(false);
		loadingBar.setVisibility(View.VISIBLE);
		moreText.setVisibility(View.VISIBLE);
		moreText.setText(R.string.geting_more_data);
	}
	
	public void showNormal(){
		setEnabled(true);
		loadingBar.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		moreText.setText(R.string.get_more_data);
	}
	
	/**
	 * Hides both children but leaves the enabled state and the footer's own visibility unchanged.
	 */
	public void showNoMore(){
		loadingBar.setVisibility(View.GONE);
		moreText.setVisibility(View.GONE);
	}
}
