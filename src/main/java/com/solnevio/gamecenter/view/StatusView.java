/*
 * One status panel over a list that shows one of several states: loading spinner, progress,
 * message, empty, error or no network. The constructor inflates and adds the layout, and
 * onFinishInflate looks up the child panels, so the show methods need XML inflation first. Each
 * show method makes the whole view visible, turns on its own panel and hides the others. hide
 * turns everything off, including the view itself. Most of these methods also clear the spinner's
 * animation.
 */
package com.solnevio.gamecenter.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.utils.NetworkControl;

public class StatusView   extends RelativeLayout  {
	
	private View view;
	private TextView percentTextView;
	private TextView sizeTextView;
	private TextView titleTextView;
	private TextView loadingText;
	private ProgressBar progressBar;
	private ImageView msgImage;
	private View emptyView;
	private View msgView;
	private View progressView;
	private View errorView;
	private View noNetView;
	private LoadingView loadingView;
	private TextView emptyText;
	private TextView msgText;
	private ImageView emptyImage;
	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view =LayoutInflater.from(getContext()).inflate(R.layout.list_status, null);
		// Added with full width and wrapped height, so the panel stretches across its parent.
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressView =view.findViewById(R.id.list_progress_status);
		percentTextView=(TextView) view.findViewById(R.id.list_progress_percent_textView);
		sizeTextView=(TextView) view.findViewById(R.id.list_progress_size_textView);
		titleTextView=(TextView) view.findViewById(R.id.list_progress_title_textView);
		progressBar=(ProgressBar) view.findViewById(R.id.list_progress_progressBar);
		emptyView =view.findViewById(R.id.list_empty_status);
		msgView =view.findViewById(R.id.list_msg_status);
		emptyImage=(ImageView) view.findViewById(R.id.list_empty_status_image);
		msgImage=(ImageView) view.findViewById(R.id.list_msg_status_image);
		errorView=view.findViewById(R.id.list_error_status);
		noNetView=view.findViewById(R.id.list_no_network_status);
		emptyText=(TextView) view.findViewById(R.id.list_empty_status_text);
		msgText=(TextView) view.findViewById(R.id.list_msg_status_text);
		loadingView=(LoadingView) view.findViewById(R.id.loading_progressBar);
		loadingText=(TextView) view.findViewById(R.id.loading_textView);
		// Tapping the no-network panel opens system settings: the general settings screen above
		// API 10, and the wireless settings screen on API 10 and below.
		noNetView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){ 
					getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
				}else{
					getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}

	/**
	 * Switches to the no-network panel only when NetworkControl reports no connection; otherwise
	 * the current state stays.
	 */
	public void showNoNet(){
		if(!NetworkControl.getNetworkState(getContext())){
			NoNet();
		}
	}
	
	public void NoNet(){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		msgView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		noNetView.setVisibility(View.VISIBLE);
		loadingView.clearAnimation();
	}
	
	/**
	 * text and icon are resource ids, shown in the message panel.
	 */
	public void showSucceed(int text,int icon){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		msgView.setVisibility(View.VISIBLE);
		msgText.setText(text);
		msgImage.setImageResource(icon);
		msgImage.setVisibility(View.VISIBLE);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}
	
	public void hide(){
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		msgView .setVisibility(View.GONE);
		loadingView.clearAnimation();
		setVisibility(View.GONE);
	}
	
	public void showError(){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		msgView .setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}
	
	/**
	 * Takes the message as a string; the overload below takes a string resource id.
	 */
	public void showEmpty(int res, String string){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		msgView.setVisibility(View.GONE);
		emptyText.setText(string);
		emptyImage.setImageResource(res);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}
	
	public void showEmpty(int res, int string){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText(string);
		msgView.setVisibility(View.GONE);
		emptyImage.setImageResource(res);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}
	
	/**
	 * title is a string resource. persent feeds both the label and the bar: for example, 42 gives
	 * "42%" and progress 42. With isLoading true the bar is indeterminate, so the number shows
	 * only in the label.
	 */
	public void showProgress(int title,int persent,String size,boolean isLoading){
		setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		msgView .setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		titleTextView.setText(title);
		percentTextView.setText(persent+"%");
		sizeTextView.setText(size);
		progressBar.setProgress(persent);
		progressBar.setIndeterminate(isLoading);
	}
	
	/**
	 * Spinner without text; the overload below also shows the text resource passed in.
	 */
	public void showLoading(){
		setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		msgView .setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.start();
	}
	
	public void showLoading(int loading){
		setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		msgView .setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.start();
		loadingText.setText(loading);
		
	}

	/**
	 * Returns the panel found in onFinishInflate, which is null before that runs.
	 */
	public View getEmptyView() {
		return emptyView;
	}

	public View getErrorView() {
		return errorView;
	}
	
	public LoadingView getLoadingView() {
		return loadingView;
	}

}
