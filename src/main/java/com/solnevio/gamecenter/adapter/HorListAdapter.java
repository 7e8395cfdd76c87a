package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.ListApp;

import java.util.List;

/**
 * The "also playing" strip: icon and name of each app.
 */
public class HorListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ListApp> listApps;

	public HorListAdapter(FragmentActivity activity, List<ListApp> listApps) {
		this.listApps = listApps;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listApps.size();
	}

	@Override
	public ListApp getItem(int position) {
		return listApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hor_list, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.hor_list_icon_imageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.hor_list_name_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListApp listApp = listApps.get(position);
		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getIconPath(),
				R.drawable.default_icon);
		holder.nameText.setText(listApp.getShortName());
		return convertView;
	}

	static class ViewHolder {
		ImageView iconImage;
		TextView nameText;
	}
}
