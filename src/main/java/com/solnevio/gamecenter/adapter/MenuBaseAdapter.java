package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.SMenu;

import java.util.ArrayList;

/**
 * The side menu's entries under their group headers (the group is the string id in SMenu.tag).
 * An entry whose count is not "0" shows it as a badge; the current entry is drawn in its colour.
 */
public class MenuBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final FragmentActivity activity;
	private final ArrayList<SMenu> sMenus;
	private final LayoutInflater inflater;

	public MenuBaseAdapter(FragmentActivity activity, ArrayList<SMenu> sMenus) {
		this.activity = activity;
		this.sMenus = sMenus;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return sMenus.size();
	}

	@Override
	public SMenu getItem(int position) {
		return sMenus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return sMenus.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.item_menu_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_menu_title);
			holder.countText = (TextView) convertView.findViewById(R.id.item_menu_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SMenu sMenu = sMenus.get(position);
		holder.iconImage.setImageResource(sMenu.getIcon());
		holder.titleText.setText(sMenu.getTitle());
		holder.titleText.setTextColor(sMenu.getColor());
		String count = sMenu.getCount();
		if (count == null || count.equals("0")) {
			holder.countText.setVisibility(View.GONE);
		} else {
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(count);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_header_text)).setText(activity
				.getString(sMenus.get(position).getTag()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return sMenus.get(position).getTag();
	}

	static class ViewHolder {
		ImageView iconImage;
		TextView titleText;
		TextView countText;
	}
}
