/*
 * Hosts a list screen for a user and a list operation, both taken from the intent. It finishes at
 * once when no operation is given or no local user is stored. Otherwise it builds a fragment
 * argument bundle holding a URL and nested "params", and places either a multi-list or a plain
 * list fragment in the container.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragList;
import com.solnevio.gamecenter.fragment.FragMultiList;

public class ActUserListInfo extends BaseActivityBroadcast
{
	private String title;
	private String PJUUID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_user_list_info);
		
		String operation=getIntent().getStringExtra("operation");
		// "unknown" in the stored pjuuid marks that no user is stored locally, which closes the
		// screen like a missing operation does.
		if(operation==null||operation.length()==0||Info.getString(this, "pjuuid").equals("unknown"))
		{
			finish();
		}
		else
		{
			PJUUID=getIntent().getStringExtra("pjuuid");
			title=getIntent().getStringExtra("title");
			setTitle(title);
			addList(operation);
		}
	}
	
	/**
	 * FragMultiList is chosen only for "COLLECT" on the viewer's own id; any other operation, or
	 * another user's id, gets FragList. Page size is sent as the string "20".
	 */
	private void addList(String operation)
	{
		Bundle bundle=new  Bundle();
		bundle.putString("url", "http://market.api.gamecenter.example/fav/list.html");
		
		Bundle params=new Bundle();
		params.putString("userId", PJUUID);
		params.putString("operation", operation);
		params.putString("size", "20");
		
		bundle.putBundle("params", params);
		
		Fragment fragment=null;
		
		if (operation.equals("COLLECT")&&PJUUID.equals(Info.getString(this, "pjuuid")))
		{
			fragment=Fragment.instantiate(ActUserListInfo.this, FragMultiList.class.getName(), bundle);
		}
		else
		{
			fragment=Fragment.instantiate(ActUserListInfo.this, FragList.class.getName(), bundle);
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.act_user_list_info_container, fragment).commit();
	}

	@Override
	protected void initData() 
	{

	}

	@Override
	protected void setListener() 
	{

	}

	@Override
	protected void findView() 
	{

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Each touch is first fed to the inherited gestureDetector, then dispatched normally, so
		// views still receive it.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
