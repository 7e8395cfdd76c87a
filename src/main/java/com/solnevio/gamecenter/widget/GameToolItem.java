/*
 * Compound row view that inflates a tool layout into itself and caches its child views. setData
 * fills the icon and texts, then wires the button to launch the given package, falling back to the
 * details screen with the package name when no launch intent is returned.
 */
package com.solnevio.gamecenter.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;

public class GameToolItem extends LinearLayout{

	private TextView title;
	private TextView desc;
	private TextView size;
	private Button btn;
	private ImageView icon;
	public GameToolItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout's children to this row, so initView must
		// run afterwards or findViewById finds nothing.
		View.inflate(getContext(), R.layout.item_act_tool, this);
		initView();
	}
	public GameToolItem(Context context) {
		super(context);
		View.inflate(getContext(), R.layout.item_act_tool, this);
		initView();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.item_act_tool_tv_title);
		desc = (TextView) findViewById(R.id.item_act_tool_tv_desc);
		size = (TextView) findViewById(R.id.item_act_tool_tv_size);
		btn = (Button) findViewById(R.id.item_act_tool_btn);
		icon = (ImageView) findViewById(R.id.item_act_tool_iv_icon);
	}
	
	/** 设置tool信息
	 */
	public void setData(int resId,String titletag,String desca,String sizes,final String packagename){
		icon.setImageResource(resId);
		title.setText(titletag);
		desc.setText(desca);
		size.setText(sizes);
		// Each call replaces the previous listener, so a reused row launches only the package from
		// its latest setData.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pm = getContext().getPackageManager();
				Intent intent = new Intent();
				try{	  
				// getLaunchIntentForPackage returns null for a package without a launcher
				// activity, and that null selects the fallback below.
				intent = pm.getLaunchIntentForPackage(packagename);
				}catch(Exception e){}
				// not installed: open the details page instead
				if(intent == null){
					intent = new Intent();
					Log.e("未安装", "示例应用");
					intent.setClass(getContext(), ActDetails.class);
					// The extra under key packageName tells the details screen which app to show.
					intent.putExtra("packageName", packagename);
				}
					getContext().startActivity(intent);
			}
		});
	}

}
