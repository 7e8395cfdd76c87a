package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.NessListApp;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.view.DownloadButton;

import java.util.ArrayList;

/**
 * The essentials list: app rows as in ListAppAdapter, grouped under their category (tid) with
 * the category name (tag) as header.
 */
public class NecesListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final FragmentActivity activity;
	private final ArrayList<NessListApp> listApps;
	private final LayoutInflater inflater;

	public NecesListAdapter(FragmentActivity activity, ArrayList<NessListApp> listApps) {
		this.activity = activity;
		this.listApps = listApps;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listApps.size();
	}

	@Override
	public NessListApp getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_list, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.app_list_title_textView);
			holder.descText = (TextView) convertView.findViewById(R.id.app_list_desc_textView);
			holder.infoText = (TextView) convertView.findViewById(R.id.app_list_info_textView);
			holder.sizeText = (TextView) convertView.findViewById(R.id.app_list_size_textView);
			holder.rankText = (TextView) convertView.findViewById(R.id.app_list_rank_textView);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.app_list_icon_imageView);
			holder.downloadButton = (DownloadButton) convertView.findViewById(R.id.app_list_download_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NessListApp listApp = listApps.get(position);
		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getIconPath(), R.drawable.default_icon);
		holder.nameText.setText(listApp.shortName);
		holder.descText.setText(listApp.shortDesc);
		holder.infoText.setText(listApp.getInfo());
		holder.sizeText.setText("大小：" + MyStringUtils.readableFileSize(listApp.getFileSize()));
		holder.rankText.setVisibility(View.GONE);
		holder.downloadButton.setTag(position);
		holder.downloadButton.bindStatus(listApp, activity, position);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_header_text)).setText(listApps.get(
				position).getTag());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return listApps.get(position).getTid();
	}

	static class ViewHolder {
		TextView nameText;
		TextView descText;
		TextView infoText;
		TextView sizeText;
		TextView rankText;
		ImageView iconImage;
		DownloadButton downloadButton;
	}
}
