/*
 * Binds ListApp entries to rows with an icon, a name, a description, info, a size, an optional
 * rank number and a DownloadButton, in one of three modes chosen by flag. Normal mode shows the
 * short description. Update mode casts each entry to UpdateApp and shows its package info instead.
 * Rank mode numbers the first 99 rows. Rows are reused through a ViewHolder tag, and every field,
 * rank visibility included, is rewritten on each bind.
 */
package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.UpdateApp;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.view.DownloadButton;

import java.util.List;

public class ListAppAdapter extends BaseAdapter {


	public static final int FLAG_NORMAL = 0;

	public static final int FLAG_RANK = 1;

	public static final int FLAG_UPDATE = 2;

	/**
	 * Normal mode is the default, and the two-argument constructor leaves it unchanged.
	 */
	private int flag = FLAG_NORMAL;

	private LayoutInflater inflater;

	private MyApplication myApplication;
	private final FragmentActivity activity;
	private final List<? extends ListApp> listApps;

	public ListAppAdapter(FragmentActivity activity, List<ListApp> listApp) {
		this.activity = activity;
		this.listApps = listApp;
		inflater = activity.getLayoutInflater();
		myApplication = (MyApplication) activity.getApplication();
	}

	/**
	 * Accepts a list of any ListApp subtype. Any flag other than FLAG_RANK or FLAG_UPDATE behaves
	 * as FLAG_NORMAL.
	 */
	public ListAppAdapter(FragmentActivity activity, List<? extends ListApp> list, int flag) {
		this.activity = activity;
		this.listApps = list;
		inflater = activity.getLayoutInflater();
		myApplication = (MyApplication) activity.getApplication();
		this.flag = flag;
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
		ListApp listApp = listApps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.app_list_title_textView);
			holder.descText = (TextView) convertView.findViewById(R.id.app_list_desc_textView);
			holder.infoText = (TextView) convertView.findViewById(R.id.app_list_info_textView);
			holder.rankText = (TextView) convertView.findViewById(R.id.app_list_rank_textView);
			holder.sizeText = (TextView) convertView.findViewById(R.id.app_list_size_textView);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.app_list_icon_imageView);
			holder.downloadButton = (DownloadButton) convertView.findViewById(R.id.app_list_download_button);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getIconPath(), R.drawable.default_icon);
		holder.nameText.setText(listApp.shortName);
		if (flag == FLAG_UPDATE) {
			// In update mode every entry must be an UpdateApp, or this cast throws
			// ClassCastException.
			holder.descText.setText(((UpdateApp) listApp).getPackageInfo());
		} else {
			holder.descText.setText(listApp.shortDesc);
		}
		holder.infoText.setText(listApp.getInfo());
		// MyStringUtils turns the byte size into readable text, which follows a fixed label.
		holder.sizeText.setText("大小：" + MyStringUtils.readableFileSize(listApp.getFileSize()));
		// The tag is overwritten on every bind, so a recycled button's tag matches the row it now
		// shows.
		holder.downloadButton.setTag(position);

		// Positions 0 to 98 show ranks 1 to 99, and from position 99 on the rank view is hidden.
		// The rank view is also hidden outside rank mode, so a recycled row loses its old number.
		if (flag == FLAG_RANK && position < 99) {
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText((position + 1) + "");
		} else {
			holder.rankText.setVisibility(View.GONE);
		}

		// The button is bound with the position as well as the app and the activity.
		holder.downloadButton.bindStatus(listApp, activity, position);

		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		TextView descText;
		TextView infoText;
		TextView sizeText;
		TextView rankText;
		ImageView iconImage;
		ImageView sBackupImage;
		ImageView sRecomImage;
		ImageView sCheatImage;
		DownloadButton downloadButton;
	}

}
