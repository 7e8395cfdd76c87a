/*
 * Registers a new account from three validated form fields and logs the user in on success.
 * onClick validates, shows the progress spinner and calls register(), which disables every control
 * in the window and posts the form. The response is parsed as a LoginUser; on success the icon,
 * username, password, uid and pjuid are stored through Info and ActUcenter is opened with those
 * values, then this screen finishes. Every failure path re-enables the controls and shows a toast.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.andreabaccega.widget.FormEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.LoginUser;
import com.solnevio.gamecenter.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class ActRegister extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of this screen shares one HTTP client.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	private FormEditText act_register_uname, act_register_upwd,
			act_register_email;
	private Button act_register_reg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// progress spinner cannot be shown.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_register);
		// Hidden at start; it is shown only while a registration request is in flight.
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.act_register);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		act_register_reg.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		act_register_uname = (FormEditText) this
				.findViewById(R.id.act_register_uname);
		act_register_upwd = (FormEditText) this
				.findViewById(R.id.act_register_upwd);
		act_register_email = (FormEditText) this
				.findViewById(R.id.act_register_email);
		act_register_reg = (Button) this.findViewById(R.id.act_register_reg);
	}

	@Override
	public void onClick(View v) {
		String username = act_register_uname.getText().toString();
		String password = act_register_upwd.getText().toString();
		String email = act_register_email.getText().toString();
		// The && chain short-circuits, so once a field fails, the fields after it are not tested
		// and do not show their own errors until the earlier one passes.
		if (act_register_uname.testValidity() && act_register_upwd.testValidity()
				&& act_register_email.testValidity()) {
			// 表单验证通过，执行注册操作
			setSupportProgressBarIndeterminateVisibility(true);
			register(username, password, email);
		}
	}

	private void register(final String username, final String password,
			final String email) {
		ViewGroup v = getContentView();
		// Disabling the whole decor view blocks a second submission while the request runs; both
		// response handlers re-enable it.
		ViewUtils.disableSubControls(v);
		RequestParams attrs = new RequestParams();
		attrs.put("username", username);
		attrs.put("password", password);
		attrs.put("email", email);
		client.post("https://my.gamecenter.example/gamecenter/regist.do", attrs,
				new AsyncHttpResponseHandler() {
					@Override
					protected void handleFailureMessage(Throwable arg0,
							String arg1) {
						super.handleFailureMessage(arg0, arg1);
						setSupportProgressBarIndeterminateVisibility(false);
						ViewGroup v = getContentView();
						ViewUtils.enableSubControls(v);
						Toast.makeText(ActRegister.this,
								R.string.net_work_error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					protected void handleSuccessMessage(int arg0, String result) {
						super.handleSuccessMessage(arg0, result);
						setSupportProgressBarIndeterminateVisibility(false);
						ViewGroup v = getContentView();
						ViewUtils.enableSubControls(v);
						System.out.println("result=" + result);
						LoginUser user = null;
						try {// 空的或不是 JSON 的回答按解析失败提示
							System.out.println(JSON.parse(result));
							user = JSON.parseObject(result,
									LoginUser.class);
						} catch (JSONException e) {
						}
						// Checks run in order: an unparsable reply, then a refusal from the server
						// (its msg is shown), then a success with a missing or empty uid, which
						// counts as an error; only a non-empty uid completes registration.
						if (user == null) {
							Toast.makeText(
									ActRegister.this,
									R.string.decode_error,
									Toast.LENGTH_SHORT).show();
						} else if (!user.isOperate()) {
							// 注册失败，显示服务端返回的消息
							Toast.makeText(ActRegister.this,
									user.getMsg(), Toast.LENGTH_SHORT).show();
						} else if (user.getUid() == null
								|| user.getUid().equals("")) {
							Toast.makeText(
									ActRegister.this,
									R.string.register_other_error,
									Toast.LENGTH_SHORT).show();
						} else {
							// RESULT_OK tells the calling activity that registration succeeded,
							// because this screen finishes below.
							setResult(RESULT_OK);
							Info.putObject(ActRegister.this, "icon",
									user.getIcon());
							Info.putObject(ActRegister.this, "username",
									username);
							Info.putObject(ActRegister.this, "password",
									password);
							Info.putObject(ActRegister.this, "uid",
									user.getUid());
							Info.putObject(ActRegister.this, "pjuuid",
									user.getPjuid());
							Toast.makeText(ActRegister.this,
									user.getMsg(), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ActRegister.this,
									ActUcenter.class);
							// The extras are read back from the values just stored, so ActUcenter
							// gets the same pjuid, uid and username.
							intent.putExtra("pjuuid", Info.getString(
									ActRegister.this, "pjuuid"));
							intent.putExtra("uid",
									Info.getString(ActRegister.this, "uid"));
							intent.putExtra("username", Info.getString(
									ActRegister.this, "username"));
							startActivity(intent);
							finish();
						}
					}
				});
		// Logged on every submission, right after the request is queued and before any reply
		// arrives.
		MobclickAgent.onEvent(this, "register");
	}

	private ViewGroup getContentView() {
		// Returns the decor view, so enabling and disabling reach every control in the window, not
		// only the layout content.
		return (ViewGroup) getWindow().getDecorView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch before normal dispatch, and its result does not
		// change whether the event reaches the views.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
