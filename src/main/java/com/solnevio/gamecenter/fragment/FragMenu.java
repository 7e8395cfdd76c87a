/*
 * Side-menu fragment showing SMenu entries in a sticky-header list under a user header (avatar and
 * name). onCreate builds the entries and marks the one at the "index" argument as current;
 * onCreateView finds the views and onActivityCreated attaches the adapter, then refresh fills
 * count badges from the download items and the stored update_count. Item clicks pass their
 * position to the host MenuBaseActivity and the user header passes -1. onResume reloads the name
 * and avatar from Info.
 */
package com.solnevio.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivity;
import com.solnevio.gamecenter.adapter.MenuBaseAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.SMenu;

import java.util.ArrayList;

public class FragMenu extends SherlockFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private StickyListHeadersListView list;
	private MenuBaseAdapter adapter;
	private ArrayList<SMenu> sMenus;
	private ImageView frag_menu_icon;
	private TextView frag_menu_name;

	public static FragMenu getInstance(int index) {
		FragMenu fragMenu = new FragMenu();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragMenu.setArguments(args);
		return fragMenu;
	}

	MyApplication myApplication;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (MyApplication) getActivity().getApplication();
		adapter = new MenuBaseAdapter(getActivity(), sMenus);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sMenus = new ArrayList<SMenu>();
		sMenus.addAll(SMenu.initMenu(getActivity()));
		// Defaults to entry 0 without arguments; the index must lie inside the list from
		// SMenu.initMenu.
		int i = getArguments() != null ? getArguments().getInt("index") : 0;
		sMenus.get(i).setCurrent(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_menu, container, false);
		list = (StickyListHeadersListView) view.findViewById(R.id.menu_list);
		frag_menu_icon = (ImageView) view.findViewById(R.id.frag_menu_icon);
		frag_menu_name = (TextView) view.findViewById(R.id.frag_menu_name);
		view.findViewById(R.id.frag_menu_ucenter).setOnClickListener(this);
		return view;
	}

	/**
	 * Must run after onActivityCreated, since it uses myApplication and adapter set there.
	 */
	public void refresh() {
		// The badge at entry 4 is capped, e.g. 150 download items show "99+" and 42 show "42".
		if (myApplication.getDownloadItems().size() > 99) {
			sMenus.get(4).setCount("99+");
		} else {
			sMenus.get(4).setCount(
					myApplication.getDownloadItems().size() + "");
		}
		sMenus.get(5).setCount(Info.getInt(getActivity(), "update_count") + "");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored username of "unknown" means not logged in, so the unlogin text is shown
		// instead.
		frag_menu_name.setText(Info.getString(getActivity(), "username").equals("unknown") ? getString(R.string.unlogin) : Info.getString(getActivity(), "username"));
		// The avatar URL is cached for 1000 * 60 * 60 ms, one hour, with login_default shown as
		// the default image.
		UrlImageViewHelper.setUrlDrawable(frag_menu_icon, Info.getString(getActivity(), "icon"), R.drawable.login_default, 1000 * 60 * 60);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		((MenuBaseActivity)getActivity()).menuOnClick(position);
	}

	/**
	 * Exceptions are swallowed, so a call made before the adapter exists does nothing.
	 */
	public void listNotify() {
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_menu_ucenter:
			((MenuBaseActivity)getActivity()).menuOnClick(-1);
			break;

		default:
			break;
		}
	}
}
