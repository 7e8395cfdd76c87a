package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;

import java.util.List;

/**
 * The full-screen screenshot viewer: one whole image per page, from its URL. Subclasses may give
 * the URLs through getCount and getItem instead, with their own scaling and placeholder.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> urls;
	private final ImageView.ScaleType scaleType;
	private final int placeholder;

	public GalleryAdapter(Context context, List<String> urls) {
		this(context, urls, ImageView.ScaleType.FIT_CENTER, R.drawable.screen_shoot_default);
	}

	protected GalleryAdapter(Context context, List<String> urls, ImageView.ScaleType scaleType,
			int placeholder) {
		this.context = context;
		this.urls = urls;
		this.scaleType = scaleType;
		this.placeholder = placeholder;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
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
			imageView = new ImageView(context);
			imageView.setScaleType(scaleType);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		UrlImageViewHelper.setUrlDrawable(imageView, getItem(position), placeholder);
		return imageView;
	}
}
