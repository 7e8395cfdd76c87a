package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.base.BannerApp;

import java.util.List;

/**
 * The banner gallery: one full-width cover image per banner.
 */
public class BannerAppAdapter extends GalleryAdapter {
	private final List<BannerApp> bannerApps;

	public BannerAppAdapter(Activity activity, List<BannerApp> bannerApps) {
		super(activity, null, ImageView.ScaleType.CENTER_CROP, R.drawable.no_cover);
		this.bannerApps = bannerApps;
	}

	@Override
	public int getCount() {
		return bannerApps.size();
	}

	@Override
	public String getItem(int position) {
		return bannerApps.get(position).getFullCover();
	}
}
