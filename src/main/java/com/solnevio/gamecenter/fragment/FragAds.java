/*
 * Shows a horizontally paged banner of promoted apps above a grid of pushed apps, both loaded over
 * HTTP and parsed with fastjson into lists that the two adapters read. onCreate builds the lists
 * and the client, onCreateView finds the views, and onActivityCreated wires the adapters and
 * listeners, makes the first load and starts a three-second ticker. The ticker runs on an executor
 * thread and only posts a message; the handler then advances the banner, unless a touch in
 * progress has cleared the shared flip flag. Pull-to-refresh bumps the page and reloads, clicks
 * open the details screen, and onDestroy stops the ticker and the HTTP connections.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActMain;
import com.solnevio.gamecenter.activity.ActSoft;
import com.solnevio.gamecenter.adapter.AdPushGridAdapter;
import com.solnevio.gamecenter.adapter.BannerAppAdapter;
import com.solnevio.gamecenter.fragment.base.BaseFragment;
import com.solnevio.gamecenter.item.PushGridApp;
import com.solnevio.gamecenter.item.base.BannerApp;
import com.solnevio.gamecenter.view.PageIndicatorView;
import com.solnevio.gamecenter.view.ReMeasureGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FragAds extends BaseFragment implements OnItemClickListener,
		OnTouchListener {

	/**
	 * Message code the ticker posts to ask the handler for one banner step.
	 */
	public static final int MSG_WHAT_RESFRESH = 10010;
	private View mContentView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ReMeasureGridView frag_ads_center_gv;
	private Gallery frag_ads_banner;
	private BannerAppAdapter bannerAppAdapter;
	private AdPushGridAdapter adPushGridAdapter;
	private List<BannerApp> bannerApps;
	private List<PushGridApp> gridApps;
	public AsyncHttpClient client;
	/**
	 * Starts at 0 and is only incremented by pull-to-refresh; both requests send it as their page
	 * parameter.
	 */
	private int page;
	private PageIndicatorView indicator;

	/**
	 * 自动滚动方法
	 */
	private boolean flip = true;
	private ScheduledThreadPoolExecutor se = new ScheduledThreadPoolExecutor(2);
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on an executor thread, so it only posts a message and leaves the Gallery to the
			// handler; with zero or one banner there is nothing to rotate.
			if (bannerApps.size() > 1) {
				handler.sendEmptyMessage(MSG_WHAT_RESFRESH);
			}
		}
	};

	/**
	 * Created without a Looper argument, so it delivers on the thread that constructed the
	 * fragment, which is where the banner view is changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_RESFRESH:
				int index = frag_ads_banner.getSelectedItemPosition();
				if (flip) {
					if (frag_ads_banner.getSelectedView() != null) {
						try {
							frag_ads_banner.getSelectedView().setAnimation(
									AnimationUtils.makeOutAnimation(
											getActivity(), false));
							// Wraps to the start: with 5 items and index 4, (4 + 1) % 5 = 0
							// selects the first banner again. The out-animation on the current
							// view pairs with the in-animation set in onItemSelected.
							frag_ads_banner.setSelection((index + 1)
									% bannerAppAdapter.getCount());
						} catch (Exception e) {

						}
					}
				}
				break;
			default:
				break;
			}
		}

	};

	public static FragAds newInstance(Bundle args) {
		FragAds f = new FragAds();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView returns the base class's view, so the inflated layout is handed to the base
		// class here instead.
		setContentView(mContentView);
		// Stops the banner's parent from intercepting touches, so horizontal swipes reach the
		// Gallery rather than the scroll view.
		frag_ads_banner.getParent().requestDisallowInterceptTouchEvent(true);
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						page++;
						getData();
					}
				});
		bannerAppAdapter = new BannerAppAdapter(getActivity(), bannerApps);
		frag_ads_banner.setAdapter(bannerAppAdapter);

		adPushGridAdapter = new AdPushGridAdapter(getActivity(), gridApps);
		frag_ads_center_gv.setAdapter(adPushGridAdapter);
		frag_ads_banner.setOnTouchListener(this);
		frag_ads_banner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int position, long id) {
						// Keeps the dot indicator in step with both swipes and ticker moves.
						indicator.setCurrentPage(position);
						if (flip) {
							if (selectedView != null) {
								selectedView.setAnimation(AnimationUtils
										.makeInAnimation(getActivity(), false));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		frag_ads_center_gv.setOnItemClickListener(this);
		frag_ads_banner.setOnItemClickListener(this);
		getData();
		// First tick fires at once and then every 3 seconds; it must start after onCreate has
		// built bannerApps, which the runnable reads.
		se.scheduleAtFixedRate(runnable, 0, 3, TimeUnit.SECONDS);
	}

	/**
	 * Fires two independent requests, one for the slider and one for the grid; the grid endpoint
	 * and the banner type value (2 or 1) depend on whether the host is ActMain or ActSoft.
	 */
	protected void getData() {
		setContentShown(false);
		
		RequestParams params = new RequestParams();
		RequestParams gridParams = new RequestParams();
		String url = null;
		if (getActivity() instanceof ActMain) {
			params.put("type", "2");
			params.put("page", page + "");
			params.put("size", "5");
			gridParams.put("dataFlag", "push");
			gridParams.put("page", page + "");
			gridParams.put("size", "12");
			url = "http://market.api.gamecenter.example/game/list.html";
		}
		if (getActivity() instanceof ActSoft) {
			params.put("type", "1");
			params.put("page", page + "");
			params.put("size", "5");
			gridParams.put("dataFlag", "push");
			gridParams.put("page", page + "");
			gridParams.put("size", "12");
			url = "http://market.api.gamecenter.example/soft/list.html";
		}
		client.get(getActivity(), "http://market.api.gamecenter.example/slider/list.html",
				params, new AsyncHttpResponseHandler() {
					@Override
					protected void handleFailureMessage(Throwable error,
							String content) {
						super.handleFailureMessage(error, content);
					}

					@Override
					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						// The fragment may have been detached while the request was in flight; in
						// that case the result is dropped.
						if (getActivity() == null) {
							return;
						}
						try {
							List<BannerApp> temp = JSON
									.parseArray(content, BannerApp.class);
							// Replaces rather than appends, then resets the indicator to the first
							// dot for the new count; a parse failure leaves the old banners in
							// place.
							if (temp != null) {
								bannerApps.clear();
								bannerApps.addAll(temp);
								bannerAppAdapter.notifyDataSetChanged();
								frag_ads_banner.setFocusable(true);
								frag_ads_banner.setFocusableInTouchMode(true);
								frag_ads_banner.requestFocus();

								indicator.setTotalPage(bannerApps.size());
								indicator.setCurrentPage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		client.get(getActivity(), url, gridParams,
				new AsyncHttpResponseHandler() {
					@Override
					protected void handleFailureMessage(Throwable error,
							String content) {
						super.handleFailureMessage(error, content);
						if (getActivity() == null) {
							return;
						}
						// Ends the pull-to-refresh spinner on both failure and success.
						mPullToRefreshScrollView.onRefreshComplete();
						setNetWorkError(FragAds.this);
					}

					@Override
					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						if (getActivity() == null) {
							return;
						}
						mPullToRefreshScrollView.onRefreshComplete();
						List<PushGridApp> tmp = null;
						try {
							tmp = JSON.parseArray(content,
									PushGridApp.class);
						} catch (Exception e) {

						}
						// A null parse or a parse exception shows the base class's decode-error
						// state; otherwise the grid list is replaced wholesale, not appended.
						if (tmp == null) {
							setDecodeError(FragAds.this);
						} else {
							setContentEmpty(false);
							setContentShown(true);
							gridApps.clear();
							gridApps.addAll(tmp);
							adPushGridAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerApps = new ArrayList<BannerApp>();
		gridApps = new ArrayList<PushGridApp>();
		// Built here because onActivityCreated, which runs later, already calls getData through
		// it.
		client = new AsyncHttpClient();
	}

	/**
	 * Gives the banner focus again when its view exists; before onCreateView it does nothing.
	 */
	public void doFuck() {
		if (frag_ads_banner != null) {
			frag_ads_banner.setFocusable(true);
			frag_ads_banner.setFocusableInTouchMode(true);
			frag_ads_banner.requestFocus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.frag_ads, container, false);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mContentView
				.findViewById(R.id.pull_to_refresh_scrollView);
		frag_ads_banner = (Gallery) mContentView
				.findViewById(R.id.frag_ads_banner);
		indicator = (PageIndicatorView) mContentView
				.findViewById(R.id.frag_ads_banner_indicator);
		frag_ads_center_gv = (ReMeasureGridView) mContentView
				.findViewById(R.id.frag_ads_center_gv);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void jumpDetailsActivity(int id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActDetails.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Returns false so the Gallery still receives and handles every touch; this only toggles flip.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			flip = false;
		} else if (action == MotionEvent.ACTION_UP) {
			flip = true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the banner and the grid route clicks here and are told apart by view id; positions
		// index their lists directly, and banner clicks also log a banner_click analytics event
		// carrying the app id.
		switch (parent.getId()) {
		case R.id.frag_ads_banner:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", bannerApps.get(position).getId() + "");
			MobclickAgent.onEvent(getActivity(), "banner_click", map);
			jumpDetailsActivity(bannerApps.get(position).getId());
			break;
		case R.id.frag_ads_center_gv:
			jumpDetailsActivity(gridApps.get(position).getId());
			break;
		}
	}

	@Override
	protected void doRefresh() {
		getData();
	}

	@Override
	public void onDestroy() {
		try {
			se.remove(runnable);
			// the scheduled task wraps the runnable, so stop the executor itself
			se.shutdownNow();
		} catch (Exception e) {
		}
		try {
			// Closes the pooled HTTP connections so that no response arrives after the fragment is
			// gone.
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
