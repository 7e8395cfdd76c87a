/*
 * Settings screen that binds three toggles and three text rows to stored preferences and actions.
 * initData fills the toggles from Info, and onCheckedChanged writes changes back. The notification
 * and network toggles store the inverse of their checked state. The root toggle stores its state
 * directly, and a background root check then confirms it. Clicks on the text rows clear the cache
 * off the main thread, open the update screen tagged as coming from settings, or open the about
 * screen. findView must assign the widget fields before initData or setListener touch them.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivity;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.thread.DialogAsyncTask;
import com.solnevio.gamecenter.utils.FileUtils;
import com.stericson.RootTools.RootTools;
import com.umeng.analytics.MobclickAgent;

public class ActSetting extends MenuBaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	private TextView setting_clear_cache;
	private TextView setting_check_update;
	private TextView setting_about;
	private ToggleButton setting_notification;
	private ToggleButton setting_root;
	private ToggleButton setting_net;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_setting);
		setTitle(R.string.setting_title);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Clears the menu and returns true, so this screen shows no options items of its own.
		menu.clear();
		return true;
	}

	@Override
	protected void initData() {
		initMenu(7);

		// The stored keys mean "closed", so each toggle shows their negation; a stored true for
		// key_close_notify leaves the toggle off.
		setting_notification.setChecked(!Info.getBoolean(this, "key_close_notify"));
		setting_net.setChecked(!Info.getBoolean(this, "key_net_notify"));
		setting_root.setChecked(Info.getBoolean(this, "key_open_root"));
	}

	@Override
	protected void setListener() {
		setting_notification.setOnCheckedChangeListener(this);
		setting_net.setOnCheckedChangeListener(this);

		setting_root.setOnCheckedChangeListener(this);
		setting_clear_cache.setOnClickListener(this);
		setting_check_update.setOnClickListener(this);
		setting_about.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		setting_clear_cache = (TextView) findViewById(R.id.setting_clear_cache);
		setting_check_update = (TextView) findViewById(R.id.setting_check_update);
		setting_about = (TextView) findViewById(R.id.setting_about);
		setting_notification = (ToggleButton) findViewById(R.id.setting_notification);
		setting_root = (ToggleButton) findViewById(R.id.setting_root);
		setting_net = (ToggleButton) findViewById(R.id.setting_net);
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.setting_notification:
			// Stored inverted: switching the toggle on writes false for key_close_notify.
			Info.putObject(ActSetting.this, "key_close_notify", !isChecked);
			if (isChecked) {
				MobclickAgent.onEvent(ActSetting.this, "open_notify");
			}
			break;
		case R.id.setting_root:
			// The checked state is saved at once, and the root check below may overwrite it when
			// it finishes.
			Info.putObject(ActSetting.this, "key_open_root", isChecked);
			if (isChecked) {
				new DialogAsyncTask<Void, Void, Boolean>(this) {
					@Override
					protected void onPostExecute(final Boolean result) {
						super.onPostExecute(result);
						// If root is unavailable or refused, result is false, the key is reset,
						// and setChecked(false) changes the toggle; that calls this listener again
						// with false, and that pass only stores false and starts no new check.
						Info.putObject(ActSetting.this, "key_open_root", result);
						setting_root.setChecked(result);
						if (result == false) {
							Toast.makeText(ActSetting.this, "获取root失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					protected Boolean doInBackground(final Void... params) {
						// Root must both exist on the device and be granted to this app for the
						// toggle to stay on.
						if (!RootTools.isRootAvailable()) { return false; }
						if (!RootTools.isAccessGiven()) { return false; }
						return true;
					}
				}.execute();
			}

			if (isChecked) {
				MobclickAgent.onEvent(ActSetting.this, "open_auto_install");
			}
			break;
		case R.id.setting_net:
			Info.putObject(ActSetting.this, "key_net_notify", !isChecked);

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.setting_clear_cache:
			new DialogAsyncTask<Void, Void, Void>(this) {

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					Toast.makeText(ActSetting.this, "清除完毕！", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected Void doInBackground(final Void... params) {
					FileUtils.clearCache(ActSetting.this);
					return super.doInBackground(params);
				}
			}.execute();
			break;
		case R.id.setting_check_update:
			Intent intent = new Intent(this, ActUpdate.class);
			intent.putExtra("come", ActUpdate.COME_FROM_SETTING);
			startActivity(intent);
			break;
		case R.id.setting_about:
			intent = new Intent(this, ActAbout.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
