package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.andreabaccega.widget.FormEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;
import com.solnevio.gamecenter.config.Config;
import com.solnevio.gamecenter.item.FindPwdRes;
import com.solnevio.gamecenter.utils.ViewUtils;

/**
 * 找回密码：用户名和注册邮箱提交给服务器，服务器的回复显示给用户，成功后关闭。
 */
public class ActGetPwd extends BaseActivity implements View.OnClickListener {
	private AsyncHttpClient client;
	private FormEditText act_get_pwd_uname, act_get_pwd_email;
	private Button act_get_pwd_submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTitle(R.string.find_password);
		client = new AsyncHttpClient();
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.act_get_pwd);
	}

	@Override
	protected void findView() {
		act_get_pwd_uname = (FormEditText) findViewById(R.id.act_get_pwd_uname);
		act_get_pwd_email = (FormEditText) findViewById(R.id.act_get_pwd_email);
		act_get_pwd_submit = (Button) findViewById(R.id.act_get_pwd_submit);
	}

	@Override
	protected void setListener() {
		act_get_pwd_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if (act_get_pwd_uname.testValidity() && act_get_pwd_email.testValidity()) {
			setSupportProgressBarIndeterminateVisibility(true);
			ViewUtils.disableSubControls(getContentView());
			findPassword(act_get_pwd_uname.getText().toString(), act_get_pwd_email.getText()
					.toString());
		}
	}

	private void findPassword(String username, String email) {
		RequestParams params = new RequestParams();
		params.put(Config.USER.FIND_PASSWORD.USERNAME, username);
		params.put(Config.USER.FIND_PASSWORD.EMIAIL, email);
		client.post(Config.USER.FIND_PASSWORD_URL, params, new AsyncHttpResponseHandler() {
			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				setSupportProgressBarIndeterminateVisibility(false);
				ViewUtils.enableSubControls(getContentView());
				Toast.makeText(ActGetPwd.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);
				setSupportProgressBarIndeterminateVisibility(false);
				ViewUtils.enableSubControls(getContentView());
				FindPwdRes res = null;
				try {
					res = JSON.parseObject(content, FindPwdRes.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (res == null) {
					Toast.makeText(ActGetPwd.this, R.string.decode_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActGetPwd.this, res.getMsg(), Toast.LENGTH_LONG).show();
					if (res.isOperate()) {
						finish();
					}
				}
			}
		});
	}

	private ViewGroup getContentView() {
		return (ViewGroup) getWindow().getDecorView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception e) {
		}
	}
}
