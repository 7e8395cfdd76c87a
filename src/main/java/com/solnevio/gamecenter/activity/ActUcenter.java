/*
 * Shows a user's profile; the user ids and name come from the launching Intent. A POST to the
 * center-info endpoint then fills the download, favourite, comment and share counts plus the forum
 * fields in the bbs views. If the stored login reads "unknown", onCreate redirects to ActLogin
 * instead; if any Intent extra is missing or empty, it just finishes. While the request runs,
 * child controls are disabled and the progress spinner is shown; success fills the views and
 * re-enables the controls, and failure closes the screen. On the logged-in user's own profile, an
 * exit button clears the stored login, and four public handlers open that user's lists in
 * ActUserListInfo.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.UCenterUser;
import com.solnevio.gamecenter.utils.TimeConverter;
import com.solnevio.gamecenter.utils.ViewUtils;

public class ActUcenter extends BaseActivity implements View.OnClickListener {

	public static final String	UCENTER_Extra_TAG	= "UCENTER_Extra_TAG_id";
	public AsyncHttpClient		client;
	private ImageView			act_ucenter_icon;
	private TextView			act_ucenter_name;
	private TextView			act_ucenter_uid;
	private TextView			act_ucenter_state;
	private TextView			act_ucenter_tv_down;
	private TextView			act_ucenter_tv_collect;
	private TextView			act_ucenter_tv_discuss;
	private TextView			act_ucenter_tv_share;
	private TextView			act_ucenter_bbs_lev;
	private TextView			act_ucenter_bbs_friends;
	private TextView			act_ucenter_bbs_theme;
	private TextView			act_ucenter_bbs_reply;
	private TextView			act_ucenter_bbs_piont;
	private TextView			act_ucenter_bbs_waterweeds;
	private String				PJUID;
	private String				DISCUZID;
	private String				UNAME;
	private Button				act_uc_exit;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		client = new AsyncHttpClient();
		setSupportProgressBarIndeterminateVisibility(false);
		setTitle("椒友信息");
		// If either stored value reads "unknown", the user is sent to ActLogin and this screen
		// finishes before any layout is set, so nothing below runs.
		if (Info.getString(this, "uid").equals("unknown") || Info.getString(this, "pjuuid").equals("unknown")) {
			Intent intent = new Intent(ActUcenter.this, ActLogin.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return;
		}
		PJUID = getIntent().getStringExtra("pjuuid");
		DISCUZID = getIntent().getStringExtra("uid");
		UNAME = getIntent().getStringExtra("username");

		// All three extras are required; null or empty for any one, e.g. a missing username,
		// closes the screen silently.
		if (PJUID == null || DISCUZID == null || UNAME == null || PJUID.length() == 0 || DISCUZID.length() == 0
				|| UNAME.length() == 0) {
			finish();
			return;
		}
		setContentView(R.layout.act_ucenter);
		// The name and UID show at once from the extras, before the request returns; findView must
		// have bound these views by now.
		act_ucenter_name.setText(UNAME);
		act_ucenter_uid.setText("UID：" + DISCUZID);
		doGetData();
	}

	/**
	 * Returns the window's decor view, the root passed to ViewUtils to disable and re-enable
	 * controls around the request.
	 */
	private ViewGroup getContentView() {
		return (ViewGroup) getWindow().getDecorView();
	}

	private void doGetData() {
		// Controls stay disabled until handleSuccessMessage re-enables them; on failure the screen
		// finishes instead.
		ViewUtils.disableSubControls(getContentView());
		setSupportProgressBarIndeterminateVisibility(true);
		RequestParams params = new RequestParams();
		params.put("pjuid", PJUID);
		params.put("discuzuid", DISCUZID);
		System.out.println(AsyncHttpClient.getUrlWithQueryString("http://my.appmarket.example/gamecenter/centerinfo.do",
				params));
		// The timeout is 10000 ms, i.e. 10 seconds.
		client.setTimeout(10000);
		client.post("http://my.appmarket.example/gamecenter/centerinfo.do", params, new AsyncHttpResponseHandler() {
			@Override
			protected void handleFailureMessage(final Throwable error, final String content) {
				super.handleFailureMessage(error, content);
				setSupportProgressBarIndeterminateVisibility(false);
				Toast.makeText(ActUcenter.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				// The login screen opens only when the failed profile is the logged-in user's own
				// (stored uid equals DISCUZID); either way, this screen finishes.
				if (Info.getString(ActUcenter.this, "uid").equals(DISCUZID)) {
					Intent intent = new Intent(ActUcenter.this, ActLogin.class);
					startActivity(intent);
				}
				finish();
			}

			@Override
			protected void handleSuccessMessage(final int statusCode, final String result) {
				super.handleSuccessMessage(statusCode, result);
				setSupportProgressBarIndeterminateVisibility(false);

				System.out.println(result);

				// fastjson maps the response body onto UCenterUser. The last setUrlDrawable
				// argument caches the icon for 600000 ms (10 minutes), and user_icon_default shows
				// until it loads.
				UCenterUser user = JSON.parseObject(result, UCenterUser.class);
				UrlImageViewHelper.setUrlDrawable(act_ucenter_icon, user.getIcon(), R.drawable.user_icon_default,
						600000);
				act_ucenter_name.setText(user.getUsername());
				// The UID comes from the Intent's DISCUZID rather than from the response.
				act_ucenter_uid.setText("UID：" + DISCUZID);
				act_ucenter_state.setText(user.getUstate());
				act_ucenter_tv_down.setText("下载\n" + TimeConverter.convertCount(user.getDownTotal()));
				act_ucenter_tv_collect.setText("收藏\n" + TimeConverter.convertCount(user.getCollectsTotal()));
				act_ucenter_tv_discuss.setText("评论\n" + TimeConverter.convertCount(user.getVoteTotal()));
				act_ucenter_tv_share.setText("分享\n" + TimeConverter.convertCount(user.getShareTotal()));

				act_ucenter_bbs_lev.setText(user.getGrouptitle() + "\n");
				act_ucenter_bbs_friends.setText("好友\n" + TimeConverter.convertCount(user.getFriends()));
				act_ucenter_bbs_theme.setText("主题\n" + TimeConverter.convertCount(user.getThreads()));
				act_ucenter_bbs_reply.setText("回帖\n" + TimeConverter.convertCount(user.getPosts()));
				act_ucenter_bbs_piont.setText("积分\n" + TimeConverter.convertCount(user.getCredits()));
				act_ucenter_bbs_waterweeds.setText("水草\n" + TimeConverter.convertCount(user.getWeeds()));
				ViewUtils.enableSubControls(getContentView());
			}
		});
	}

	@Override
	protected void initData() {
		// The exit button shows only on the logged-in user's own profile, when the stored uid
		// equals DISCUZID.
		if (Info.getString(this, "uid").equals(DISCUZID)) {
			act_uc_exit.setVisibility(View.VISIBLE);
		} else {
			act_uc_exit.setVisibility(View.GONE);
		}

	}

	@Override
	protected void setListener() {
		act_uc_exit.setOnClickListener(this);
	}

	@Override
	protected void findView() {
		act_ucenter_icon = (ImageView) findViewById(R.id.act_ucenter_icon);
		act_ucenter_name = (TextView) findViewById(R.id.act_ucenter_name);
		act_ucenter_uid = (TextView) findViewById(R.id.act_ucenter_uid);
		act_ucenter_state = (TextView) findViewById(R.id.act_ucenter_state);
		act_ucenter_tv_down = (TextView) findViewById(R.id.act_ucenter_tv_down);
		act_ucenter_tv_collect = (TextView) findViewById(R.id.act_ucenter_tv_collect);
		act_ucenter_tv_discuss = (TextView) findViewById(R.id.act_ucenter_tv_discuss);
		act_ucenter_tv_share = (TextView) findViewById(R.id.act_ucenter_tv_share);
		act_ucenter_bbs_lev = (TextView) findViewById(R.id.act_ucenter_bbs_lev);
		act_ucenter_bbs_friends = (TextView) findViewById(R.id.act_ucenter_bbs_friends);
		act_ucenter_bbs_theme = (TextView) findViewById(R.id.act_ucenter_bbs_theme);
		act_ucenter_bbs_reply = (TextView) findViewById(R.id.act_ucenter_bbs_reply);
		act_ucenter_bbs_piont = (TextView) findViewById(R.id.act_ucenter_bbs_piont);
		act_ucenter_bbs_waterweeds = (TextView) findViewById(R.id.act_ucenter_bbs_waterweeds);
		act_uc_exit = (Button) findViewById(R.id.act_uc_exit);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.act_uc_exit:
			// Logout removes the five stored login keys and closes the screen; no request is sent.
			Info.clearKey(this, "username");
			Info.clearKey(this, "password");
			Info.clearKey(this, "uid");
			Info.clearKey(this, "pjuuid");
			Info.clearKey(this, "icon");
			finish();
			break;
		}
	}

	/**
	 * Public with one View parameter, the form Android needs for handlers named in a layout's
	 * onClick attribute; setListener attaches none of these four. Each passes an operation code,
	 * the pjuuid and a title built from UNAME.
	 */
	public void onClick_collect(final View view) {
		Intent intent = new Intent(ActUcenter.this, ActUserListInfo.class);
		intent.putExtra("operation", "COLLECT");
		intent.putExtra("pjuuid", PJUID);
		intent.putExtra("title", UNAME + "的收藏");
		startActivity(intent);
	}

	public void onClick_download(final View view) {
		Intent intent = new Intent(ActUcenter.this, ActUserListInfo.class);
		intent.putExtra("operation", "DOWNLOAD");
		intent.putExtra("pjuuid", PJUID);
		intent.putExtra("title", UNAME + "的下载");
		startActivity(intent);
	}

	public void onClick_share(final View view) {
		Intent intent = new Intent(ActUcenter.this, ActUserListInfo.class);
		intent.putExtra("operation", "SHARE");
		intent.putExtra("pjuuid", PJUID);
		intent.putExtra("title", UNAME + "的分享");
		startActivity(intent);
	}

	public void onClick_comment(final View view) {
		Intent intent = new Intent(ActUcenter.this, ActUserListInfo.class);
		intent.putExtra("operation", "COMMENTS");
		intent.putExtra("pjuuid", PJUID);
		intent.putExtra("title", UNAME + "的评论");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Shuts down the client's connection manager to release its connections; any exception
			// is ignored.
			client.getHttpClient().getConnectionManager().shutdown();
		} catch (Exception r) {

		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// Every touch goes to the inherited gestureDetector first, even when a child view later
		// consumes the event.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
