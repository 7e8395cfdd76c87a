/*
 * Shows the user's favorites. Without a stored uid and pjuuid it opens ActLogin with from_what 1
 * and closes itself. Otherwise initData places a FragMultiList loaded from the favorites endpoint
 * for that user.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragMultiList;

public class ActCollection extends MenuBaseActivityBroadcast {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either value equal to "unknown" counts as not logged in.
		if (Info.getString(this, "uid").equals("unknown") || Info.getString(this, "pjuuid").equals("unknown")) {
			Intent intent = new Intent(this, ActLogin.class);
			intent.putExtra("from_what", 1);
			startActivity(intent);
			finish();
			// Called after finish so the slide animation applies to the switch to the login
			// screen.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			setTitle(R.string.collection);
			setContentView(R.layout.act_collection);
		}
	}

	@Override
	protected void initData() {
		initMenu(6);
		Bundle args = new Bundle();
		args.putString("url", "http://market.api.gamecenter.example/fav/list.html");
		Bundle params = new Bundle();
		// The favorites request uses pjuuid as the user id, with operation COLLECT and the first
		// page of 20 items.
		params.putString("userId", Info.getString(this, "pjuuid"));
		params.putString("operation", "COLLECT");
		params.putString("page", "1");
		params.putString("size", "20");
		args.putBundle("params", params);

		FragMultiList fragList = new FragMultiList();
		fragList.setArguments(args);
		// replace swaps out any fragment already in frag_container, so a repeated call leaves a
		// single list.
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragList).commit();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
	}
}
