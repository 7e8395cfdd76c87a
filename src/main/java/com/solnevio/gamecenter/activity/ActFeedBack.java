/*
 * Feedback form for logged-in users: non-empty text is posted with device model, SDK level, user
 * name and app version code to a report endpoint. Success shows a toast and clears the field;
 * failure shows a network error toast and keeps the text. The HTTP client is created in onCreate,
 * and its connection manager is shut down in onDestroy.
 */
package com.solnevio.gamecenter.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivity;
import com.solnevio.gamecenter.config.TelInfo;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;

public class ActFeedBack extends MenuBaseActivity implements View.OnClickListener {
	private EditText act_feedback_edittext;
	private Button act_feedback_btn;
	private AsyncHttpClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		setTitle(R.string.feedback_commit_title);
		client = new AsyncHttpClient();

		// A stored username of "unknown" means nobody is logged in, so the activity is closed.
		if (Info.getString(this, "username").equals("unknown")) {
			finish();
		}
	}

	@Override
	protected void initData() {
		initMenu(8);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Removes every item so this screen shows no options menu; returning true still lets the
		// menu be shown.
		menu.clear();
		return true;
	}

	@Override
	protected void setListener() {
		act_feedback_btn.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		act_feedback_edittext = (EditText) findViewById(R.id.act_feedback_edittext);
		act_feedback_btn = (Button) findViewById(R.id.act_feedback_btn);
	}

	@Override
	public void onClick(View v) {
		// Empty text sends nothing and shows no message.
		if (act_feedback_edittext.length() > 0) {
			commitFeedback(act_feedback_edittext.getText().toString());
		}
	}

	private void commitFeedback(String suggestion) {
		System.out.println("提交");
		TelInfo tel = new TelInfo(ActFeedBack.this);
		RequestParams params = new RequestParams();
		params.put("content", suggestion);
		params.put("model", tel.DeviceModel);
		params.put("productCode", "pjGameMarket");
		params.put("sdk", tel.SDK + "");
		params.put("userName", Info.getString(ActFeedBack.this, "username"));
		// If the package lookup fails, the request goes out without versionCode.
		try {
			params.put("versionCode",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
							+ "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		client.post("http://market.api.gamecenter.example/tools/report.html", params,
				new AsyncHttpResponseHandler() {
					protected void handleFailureMessage(Throwable error,
							String content) {
						super.handleFailureMessage(error, content);
						Toast.makeText(ActFeedBack.this, R.string.net_work_error,
								Toast.LENGTH_SHORT).show();
					};

					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						Toast.makeText(ActFeedBack.this, R.string.feedback_commit_success,
								Toast.LENGTH_SHORT).show();
						act_feedback_edittext.getText().clear();
					};
				});
	}

	protected void onDestroy() {
		super.onDestroy();
		// The shutdown is wrapped so a failure there is only logged and does not break activity
		// teardown.
		try {
			if (client != null) {
				client.getHttpClient().getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
