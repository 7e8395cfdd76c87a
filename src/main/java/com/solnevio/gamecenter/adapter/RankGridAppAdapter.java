/*
 * Fills grid cells with a name, a count string and a cover image for each RankGridApp in the list.
 * Cells are inflated once and reused, with a ViewHolder kept in each cell's tag. Count, item and
 * id all come straight from the list, and the id is the position.
 */
package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.RankGridApp;

import java.util.ArrayList;

public class RankGridAppAdapter extends BaseAdapter {

	private ArrayList<RankGridApp> gridApps;
	private Context context;

	public RankGridAppAdapter(Context context, ArrayList<RankGridApp> gridApps) {
		this.context = context;
		this.gridApps = gridApps;
	}

	@Override
	public int getCount() {
		return gridApps.size();
	}

	@Override
	public RankGridApp getItem(int position) {
		return gridApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankGridApp gridApp = gridApps.get(position);
		ViewHolder holder;
		// A new cell is inflated without a parent, and its three child views are looked up once
		// and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_cat, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_ad_grid_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_ad_grid_tv_name);
			holder.count = (TextView) convertView.findViewById(R.id.item_ad_grid_tv_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(gridApp.getName());
		holder.count.setText(gridApp.getStringCount());
		// UrlImageViewHelper fills the icon from the cover URL and shows default_icon in its place
		// until then.
		UrlImageViewHelper.setUrlDrawable(holder.icon, gridApp.getFullCover(), R.drawable.default_icon);

		return convertView;
	}

	static class ButtomViewHolder {
		ImageView icon;
		TextView name;
		TextView desc;
		TextView size;
	}

	/**
	 * Holds the three child views that getView fills on every bind.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}

}
