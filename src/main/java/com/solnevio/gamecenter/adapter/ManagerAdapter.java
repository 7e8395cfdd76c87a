/*
 * Lists Installed entries from the inherited actionLists with an icon, a name, a description, info
 * and a start button. The button launches the app by its package name through APKUtils. The icon,
 * description and info are all computed from the item using the adapter's context. Count, item and
 * id lookups delegate to ActionAdapter.
 */
package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.base.ActionAdapter;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.utils.APKUtils;

import java.util.ArrayList;

public class ManagerAdapter extends ActionAdapter {

	public ManagerAdapter(Activity context, ArrayList<BaseApp> actionLists) {
		super(context, actionLists);
	}

	public int getCount() {
		return super.getCount();
	}

	public BaseApp getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every entry must be an Installed; any other BaseApp throws ClassCastException here.
		final Installed item = (Installed) actionLists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_manager, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageView);
			holder.title = (TextView) convertView.findViewById(R.id.title_textView);
			holder.desc = (TextView) convertView.findViewById(R.id.desc_textView);
			holder.info = (TextView) convertView.findViewById(R.id.info_textView);
			holder.startButton = (Button) convertView.findViewById(R.id.start_button);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon is set directly as a drawable rather than loaded from a URL, so no placeholder
		// is involved.
		holder.icon.setImageDrawable(item.getIconDrawable(context));
		holder.title.setText(item.getShortName());
		holder.desc.setText(item.getDesc(context));
		holder.info.setText(item.getInfo(context));
		// A new listener is attached on every bind and captures this position's item, so a
		// recycled row starts the app it now shows.
		holder.startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				APKUtils.startAPP(context, item.getPackageName());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView desc;
		ImageView icon;
		TextView info;
		Button startButton;
	}

}
