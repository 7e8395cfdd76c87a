package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.ListApp;

import java.util.List;

/**
 * The "also playing" strip: ListAppAdapter's apps, each shown as its icon and name.
 */
public class HorListAdapter extends ListAppAdapter {
	private final LayoutInflater inflater;

	public HorListAdapter(FragmentActivity activity, List<ListApp> listApps) {
		super(activity, listApps);
		inflater = activity.getLayoutInflater();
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
		ListApp listApp = getItem(position);
		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getIconPath(),
				R.drawable.default_icon);
		holder.nameText.setText(listApp.getShortName());
		return convertView;
	}
}
