package com.solnevio.gamecenter.activity.base;

import android.app.Activity;

/**
 * A plain Activity (no action bar library) with BaseActivity's contract: setContentView(int) runs
 * findView, setListener and initData in that order.
 */
public abstract class SimpleActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findView();
		setListener();
		initData();
	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void initData();
}
