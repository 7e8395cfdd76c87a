/*
 * Shows a list of MultiListApp items as rows that have an icon, a name, a description, an info
 * line, a size label, a download button and a checkbox. Each row is inflated once and then reused,
 * and its child views are kept in a ViewHolder stored in the row's tag. The visibility field is
 * shared by all rows, so setCheckBox shows or hides every checkbox at once. Toggling a checkbox
 * writes the selected state back into the list item at that row's position.
 */
package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.MultiListApp;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.view.DownloadButton;

import java.util.List;

public class MultiListAppAdapter extends BaseAdapter {
	private final List<MultiListApp> listApps;
	private final FragmentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Each bind applies this value to its row's checkbox. It starts as View.GONE, so checkboxes
	 * stay hidden until setCheckBox is called.
	 */
	private int visibility;

	public MultiListAppAdapter(FragmentActivity activity, List<MultiListApp> listApp) {
		this.activity = activity;
		this.listApps = listApp;
		this.inflater = this.activity.getLayoutInflater();
		this.visibility = View.GONE;
	}
	public void setCheckBox(int visibility) {
		this.visibility = visibility;
		// Rebinds the rows already on screen; without this they would keep the old visibility
		// until they are recycled.
		this.notifyDataSetChanged();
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
		// A row's id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiListApp listApp = listApps.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse. The row is inflated against the
		// parent without being attached to it, and each child is looked up once and stored in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_multi_list, parent,
					false);
			holder.nameText = (TextView) convertView.findViewById(R.id.app_list_title_textView);
			holder.descText = (TextView) convertView.findViewById(R.id.app_list_desc_textView);
			holder.infoText = (TextView) convertView.findViewById(R.id.app_list_info_textView);
			holder.sizeText = (TextView) convertView.findViewById(R.id.app_list_size_textView);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.app_list_icon_imageView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.list_item_checkBox);
			holder.downloadButton = (DownloadButton) convertView.findViewById(R.id.app_list_download_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getIconPath(), R.drawable.default_icon);
		holder.nameText.setText(listApp.shortName);
		holder.descText.setText(listApp.shortDesc);
		holder.infoText.setText(listApp.getInfo());
		holder.sizeText.setText("大小："+ MyStringUtils.readableFileSize(listApp.getFileSize()));
		holder.downloadButton.bindStatus(listApp, this.activity, position);
		
		holder.checkBox.setVisibility(visibility);
		// The new position goes into the tag before setChecked is called. On a reused row the
		// previous listener is still attached and fires if the state changes. Example: a row that
		// showed item 2 (checked) is reused for item 9 (unchecked). The tag becomes 9,
		// setChecked(false) fires the old listener, and it writes false to item 9, which is
		// unchanged. Item 2 keeps its selection.
		holder.checkBox.setTag(position);
        holder.checkBox.setChecked(listApp.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The position is read from the tag when the box changes, so the write goes to the
				// item the row shows at that moment.
				int pos = (Integer) buttonView.getTag();
				listApps.get(pos).setSelected(isChecked);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iconImage;
		ImageView sRecomImage;
		ImageView sCheatImage;
		ImageView sBackupImage;
		CheckBox checkBox;
		TextView nameText;
		TextView descText;
		TextView infoText;
		TextView sizeText;
		DownloadButton downloadButton;
	}
}
