/*
 * Holds an Activity, a LayoutInflater built from it, and a list of BaseApp items, all in public
 * final fields that other code can read. Count, item and id come straight from the list, with the
 * position used as the id. getView is overridden here and returns null.
 */
package com.solnevio.gamecenter.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnevio.gamecenter.item.base.BaseApp;

import java.util.ArrayList;

public class ActionAdapter extends BaseAdapter {
	public final Activity context;
	public final LayoutInflater inflater;
	public final ArrayList<BaseApp> actionLists;

	public ActionAdapter(Activity context, ArrayList<BaseApp> actionLists) {
		this.actionLists = actionLists;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return actionLists.size();
	}

	@Override
	public BaseApp getItem(int position) {
		return actionLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
