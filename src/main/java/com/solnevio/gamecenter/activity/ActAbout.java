package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;

/**
 * 关于：应用名称和版本号。
 */
public class ActAbout extends BaseActivity {
	private TextView act_about_name, act_about_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_title);
		setContentView(R.layout.act_about);
	}

	@Override
	protected void findView() {
		act_about_name = (TextView) findViewById(R.id.act_about_name);
		act_about_version = (TextView) findViewById(R.id.act_about_version);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		act_about_name.setText(R.string.app_name);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		act_about_version.setText(getString(R.string.about_version, versionName));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
