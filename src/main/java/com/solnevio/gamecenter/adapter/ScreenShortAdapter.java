/*
 * Feeds screenshots to a Gallery as an endless strip. The count reported is Integer.MAX_VALUE
 * whenever the list is not empty. Every position is mapped back into the list with the modulo of
 * the list size, so the same few images repeat as the user scrolls.
 */
package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.details.ScreenShot;

import java.util.List;

public class ScreenShortAdapter extends BaseAdapter {
	private Context context;
	private List<ScreenShot> screenShots;
	
	
	public ScreenShortAdapter(Context context,List<ScreenShot> screenShots) {
		this.context = context;
		this.screenShots = screenShots;
	}

	@Override
	public int getCount() {
		
		// An empty list reports 0, so no views are requested. Otherwise the huge count lets the
		// gallery scroll without reaching an end.
		return screenShots.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 shots, position 7 gives 7 % 3 = 1, which is the second screenshot.
		return screenShots.size() == 0 ? null : screenShots.get(position % screenShots.size());
	}

	@Override
	public long getItemId(int position) {
		return screenShots.size() == 0 ? 0 : position % screenShots.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_details_banner, null);
			// The cell sits in a Gallery, so it gets Gallery.LayoutParams that wrap its content in
			// both directions.
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
		}
		// The holder is read from the tag apart from inflation, so a reused view that has no
		// holder still gets one.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.view = (ImageView) convertView.findViewById(R.id.item_ad_banner_icon);
			convertView.setTag(holder);
		}
		// The 0 branch keeps the modulo from dividing by zero when the list size is 0.
		UrlImageViewHelper.setUrlDrawable(holder.view, screenShots.get(screenShots.size() == 0 ? 0
				: position % screenShots.size()).getShotUrl(), R.drawable.screen_shoot_default);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView view;
	}
}
