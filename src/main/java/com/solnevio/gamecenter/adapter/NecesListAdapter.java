package com.solnevio.gamecenter.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.NessListApp;

import java.util.ArrayList;

/**
 * The essentials list: app rows as in ListAppAdapter, grouped under their category (tid) with
 * the category name (tag) as header.
 */
public class NecesListAdapter extends ListAppAdapter implements StickyListHeadersAdapter {
	private final ArrayList<NessListApp> listApps;
	private final LayoutInflater inflater;

	public NecesListAdapter(FragmentActivity activity, ArrayList<NessListApp> listApps) {
		super(activity, listApps, FLAG_NORMAL);
		this.listApps = listApps;
		inflater = activity.getLayoutInflater();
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
}
