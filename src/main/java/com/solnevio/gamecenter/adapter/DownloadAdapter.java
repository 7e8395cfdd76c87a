/*
 * Shows DownloadItem entries from the inherited actionLists as rows with an icon, a title, info
 * text, a speed, a progress bar and a DownloadButton bound per row. The count, item and id methods
 * only delegate to ActionAdapter. If binding a row throws, the superclass builds that row instead.
 * The static createIntent starts the download service with an action code, the item's file path
 * and its id.
 */
package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.base.ActionAdapter;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.view.DownloadButton;

import java.util.ArrayList;

public class DownloadAdapter extends ActionAdapter {

	public DownloadAdapter(Activity context, ArrayList<BaseApp> actionLists) {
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
		try {
			// Each entry is cast to DownloadItem. An entry of another BaseApp type throws
			// ClassCastException here, which the catch below turns into the superclass's row.
			final DownloadItem item = (DownloadItem) actionLists.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_downoad_list, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.app_list_icon_imageView);
				holder.title = (TextView) convertView.findViewById(R.id.app_list_title_textView);
				holder.desc = (TextView) convertView.findViewById(R.id.app_list_desc_textView);
				holder.speed = (TextView) convertView.findViewById(R.id.app_list_speed_textView);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.app_list_ProgressBar);
				holder.actionButton = (DownloadButton) convertView.findViewById(R.id.app_list_action_button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UrlImageViewHelper.setUrlDrawable(holder.icon, item.getIconPath(), R.drawable.default_icon);
			holder.title.setText(item.getShortName());
			holder.desc.setText(item.getDownloadInfo());

			// The speed text depends on the item's current status, which is read from the item and
			// passed back into getSpeed.
			holder.speed.setText(item.getSpeed(item.getAppStatus()));
			// getPercent goes straight to setProgress, which ProgressBar clamps to its range of 0
			// to max.
			holder.progressBar.setProgress(item.getPercent());

			// The button is bound last, with the item, the context and this row's holder.
			holder.actionButton.bindStatus(item, context, holder);
		} catch (Exception e) {
			// Any exception while binding, such as a mistyped entry or a missing tag on a recycled
			// view, is printed. The position then goes to the superclass's getView, so the list
			// still gets a row.
			e.printStackTrace();
			return super.getView(position, convertView, parent);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView title;
		public TextView desc;
		public ImageView icon;
		public TextView speed;
		public ProgressBar progressBar;
		public DownloadButton actionButton;
	}

	/**
	 * Starts the service through an implicit intent named by its action string. type carries the
	 * action code, url carries the item's file path, and id carries the item's id.
	 */
	public static void createIntent(int action, DownloadItem downloadItem, Context context) {
		Intent downloadIntent = new Intent("com.solnevio.gamecenter.services.IDownloadService");
		downloadIntent.putExtra("type", action);
		downloadIntent.putExtra("url", downloadItem.getFilePath());
		downloadIntent.putExtra("id", downloadItem.getId());
		context.startService(downloadIntent);
	}

}
