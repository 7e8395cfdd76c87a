package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.base.BannerApp;

import java.util.List;

/**
 * The banner gallery: one full-width cover image per banner.
 */
@SuppressWarnings("deprecation")
public class BannerAppAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<BannerApp> bannerApps;

	public BannerAppAdapter(Activity activity, List<BannerApp> bannerApps) {
		this.activity = activity;
		this.bannerApps = bannerApps;
	}

	@Override
	public int getCount() {
		return bannerApps.size();
	}

	@Override
	public BannerApp getItem(int position) {
		return bannerApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		UrlImageViewHelper.setUrlDrawable(imageView, bannerApps.get(position).getFullCover(),
				R.drawable.no_cover);
		return imageView;
	}
}
