/*
 * Shows the detail page of one app, found by an "id" intent extra, a "packageName" extra, or the
 * "id" query parameter of the intent's data URI. onCreate builds only the details tab and hands
 * its fragment the detail URL and these identifiers as string params. addCommentTab and
 * binddownloadButton are public entry points that add the comment tab and attach the loaded
 * AppDetails. Until binddownloadButton runs, appDetails is null, so clicks and download broadcasts
 * do nothing. Collecting and sharing need a login and otherwise open ActLogin.
 */
package com.solnevio.gamecenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragComments;
import com.solnevio.gamecenter.fragment.FragDetails;
import com.solnevio.gamecenter.item.AppDetails;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.details.Opinion;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;
import com.solnevio.gamecenter.utils.Stat;
import com.solnevio.gamecenter.view.DetailsDownloadButton;
import com.solnevio.gamecenter.view.LightProgressDialog;

import java.util.List;

public class ActDetails extends BaseActivityBroadcast implements View.OnClickListener {

   /**
    * Key under which addCommentTab stores the Opinion in the comment tab's arguments.
    */
   public  static final String OPITIONS = "options";
	private ViewPager viewPager;
	private TabsAdapter tabsAdapter;
	public int id;
	public String pkname;
	private MyApplication myApplication;
	private DetailsDownloadButton details_download_btn;
	private LinearLayout details_collection_button;
	private LinearLayout details_share_button;
	private FragDetails fragDetails;
	private AppDetails appDetails;
	private AlertDialog progress;
	private AsyncHttpClient client;
	private ImageView details_collection_imageView;
	/**
	 * Held only in memory and reset to false in onCreate, so opening the screen again allows
	 * another collect request.
	 */
	private boolean isCollected;
	/**
	 * Handler passed to registerBroadcast; msg.what holds a DynamicReceiver code and runs on the
	 * thread that built the activity.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// download status changed
			case DynamicReceiver.MSG_WHAT_DOWNLOAD:
				// For download messages, obj is the broadcast Intent; handleIntent matches it
				// against the bound appDetails and updates the button.
				Intent intent = (Intent) msg.obj;
				if (appDetails != null) {
					DownloadUtils.handleIntent(intent, appDetails,
							ActDetails.this, details_download_btn);
				}
				break;
			// download entry removed
			case DynamicReceiver.MSG_WHAT_APP_ADD:
			case DynamicReceiver.MSG_WHAT_APP_REMOVE:
				// Before details load, appDetails is null and binddownloadButton throws on it; the
				// empty catch drops that, so such broadcasts are ignored.
				try {
					myApplication.checkforUpdate(appDetails);
					checkForDownload(appDetails);
					binddownloadButton(appDetails);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCollected=false;
		myApplication = (MyApplication) getApplication();
		setContentView(R.layout.act_details);
		client = new AsyncHttpClient();
		// -1 and null mean "not given"; only an identifier that was set ends up in params below.
		id = -1;
		pkname = null;
		// An "id" extra wins over "packageName" when both are present.
		if (getIntent().hasExtra("id")) {
			id = getIntent().getIntExtra("id", 0);
		} else if (getIntent().hasExtra("packageName")) {
			pkname = getIntent().getStringExtra("packageName");
		} else {
			// URI launches carry the package name in the "id" query parameter; for example, query
			// id=com.example.app sets pkname to "com.example.app" and leaves id at -1.
			List<String> queryPar = getIntent().getData()
					.getQueryParameters("id");
			if (queryPar.size() > 0) {
				pkname = queryPar.get(0);
			} else {
				// With no identifier at all, the user gets an error toast and the screen closes;
				// the return skips the tab setup, which needs an identifier.
				Toast.makeText(this, "出错啦！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// TabsAdapter pairs action bar tabs with viewPager pages in the order they are added, so
		// the details tab is page 0.
		tabsAdapter = new TabsAdapter(this, viewPager);
		Bundle args = new Bundle();
		// The fragment gets the endpoint in "url" and its request parameters as strings in the
		// nested "params" bundle.
		args.putString("url", "http://market.api.gamecenter.example/app/detail.html");

		Bundle params = new Bundle();
		if (id != -1) {
			System.out.println("id = " + id);
			params.putString("id", id + "");
		}
		if (pkname != null) {
			params.putString("packageName", pkname);
		}

		args.putBundle("params", params);
		fragDetails = new FragDetails();
		// The details fragment is passed as an instance and kept in fragDetails so
		// dispatchTouchEvent can reach its gallery; the comment tab is passed by class.
		tabsAdapter.addTab(bar.newTab().setText("简介"), fragDetails, args);
	}

	/**
	 * Sets the title and id from the loaded details and adds the comment tab only once: a tab
	 * count below 2 means only the details tab exists, so later calls just update the title and
	 * id.
	 */
	public void addCommentTab(int id, String name, String type, Opinion opinion) {
		getSupportActionBar().setTitle(name);
		this.id = id;
		if (getSupportActionBar().getTabCount() < 2) {
			Bundle args = new Bundle();
			args.putString("url", "http://market.api.gamecenter.example/comment/list.html");
			args.putSerializable(OPITIONS, opinion);
			Bundle bundle = new Bundle();
			// refType is "2" for games and "1" for any other type; comments start at page "1".
			if (type.equals("ANDROID_GAME")) {
				bundle.putString("refType", "2");
			} else {
				bundle.putString("refType", "1");
			}
			bundle.putString("page", "1");
			bundle.putString("refId", id + "");
			args.putBundle("params", bundle);
			tabsAdapter.addTab(getSupportActionBar().newTab().setText("评论"),
					FragComments.class, args);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// From here on, download and install broadcasts reach mHanlder; it is unregistered in
		// onDestroy.
		registerBroadcast(mHanlder);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initData() {

	}

	private void checkForDownloadList(List<DownloadItem> apps) {
		for (DownloadItem app : apps) {
			checkForDownload(app);
		}
	}

	/**
	 * Copies status, downloaded size, file size and percent from the application's download record
	 * with the same id; with no record, app keeps its current values.
	 */
	private void checkForDownload(DownloadItem app) {
		DownloadItem tmp = myApplication.getDownloadItemById(app.getId());
		if (tmp != null) {
			app.setAppStatus(tmp.getAppStatus());
			app.setDownedSize(tmp.getDownedSize());
			app.setFileSize(tmp.getFileSize());
			app.setPercent(tmp.getPercent());
		}
	}

	/**
	 * Order matters: status is reset to normal, checkforUpdate may then change it, and a live
	 * download record overrides both before the button is drawn. Storing appDetails here is what
	 * turns on clicks and the handler path.
	 */
	public void binddownloadButton(AppDetails appDetails) {
		this.appDetails = appDetails;
		appDetails.setAppStatus(ListApp.STATUS_NORMAL);
		myApplication.checkforUpdate(appDetails);
		checkForDownload(appDetails);
		details_download_btn.bindStatus(appDetails, this);
	}

	@Override
	protected void setListener() {
		details_collection_button.setOnClickListener(this);
		details_share_button.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.main_container);
		details_collection_button = (LinearLayout) findViewById(R.id.details_collection_button);
		details_share_button = (LinearLayout) findViewById(R.id.details_share_button);
		details_download_btn = (DetailsDownloadButton) findViewById(R.id.details_download_btn);
		details_collection_imageView=(ImageView) findViewById(R.id.details_collection_imageView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Page 0 is the details tab; touches outside its screenshot gallery go to gestureDetector
		// so the gallery's own swipes are not also read as gestures. Every event still goes on to
		// super.
		if (viewPager.getCurrentItem() == 0 && fragDetails != null
				&& fragDetails.details_gallery != null) {
			if (!fragDetails.details_gallery.isTouched(event)) {
				gestureDetector.onTouchEvent(event);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast(mHanlder);
	}

	@Override
	public void onClick(View v) {
		if (appDetails != null) {
			switch (v.getId()) {
			case R.id.details_collection_button:
				// commitstat reports the event through Stat, while doCollection sends the separate
				// collect request with a progress dialog.
				if (checklogin()) {
					if(!isCollected){
					  commitstat("COLLECT");
					  doCollection("COLLECT");
					}else{
						Toast.makeText(ActDetails.this, "已经收藏过了哦！", Toast.LENGTH_SHORT).show();
					}
					// Marked collected as soon as the request is sent, so later taps only show the
					// toast; a failed request clears the mark.
					isCollected=true;
				} else {
					Intent intent = new Intent(ActDetails.this, ActLogin.class);
					startActivity(intent);
				}
				break;
			case R.id.details_share_button:
				if (checklogin() && appDetails != null) {
					commitstat("SHARE");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					String content;
					// Games and other apps use different share templates, each filled with short
					// name, web site and download site in that order.
					if (appDetails.getAppType().equals("ANDROID_GAME")) {
						content = String.format(
								getString(R.string.share_content_game),
								appDetails.getShortName(),
								appDetails.getWebSite(ActDetails.this),
								getString(R.string.my_download_site));
					} else {
						content = String.format(
								getString(R.string.share_content_soft),
								appDetails.getShortName(),
								appDetails.getWebSite(ActDetails.this),
								getString(R.string.my_download_site));
					}

					intent.putExtra(Intent.EXTRA_TEXT, content);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, "示例游戏中心"));
				} else {
					Intent intent = new Intent(ActDetails.this, ActLogin.class);
					startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * Posts the operation to the stat endpoint behind a progress dialog that cannot be closed by
	 * an outside tap; userid is the stored "pjuuid".
	 */
	private void doCollection(String operation) {

		String appName = appDetails.getShortName();

		String pjid = Info.getString(ActDetails.this, "pjuuid");
		int resId = appDetails.getId();
		String type = appDetails.getAppType();
		
		RequestParams params = new RequestParams();
		// ANDROID_GAME maps to "2" and ANDROID_SOFT to "1"; any other type is sent as is.
		if (type.equals("ANDROID_GAME")) {
			params.put("apptype", "2");
		} else if (type.equals("ANDROID_SOFT")) {
			params.put("apptype", "1");
		} else {
			params.put("apptype", type);
		}
		params.put("userid", pjid+"");
		params.put("resid", resId+"");
		params.put("appname", appName);
		params.put("operation", operation);
		progress = LightProgressDialog.create(this, "提交中，请稍后...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		System.out
				.println(AsyncHttpClient.getUrlWithQueryString("http://my.gamecenter.example/gamecenter/stat.do", params));
		client.post("http://my.gamecenter.example/gamecenter/stat.do", params,
				new AsyncHttpResponseHandler() {
					// On failure the dialog closes, an error toast shows, and isCollected is
					// cleared so the user can try again.
					protected void handleFailureMessage(Throwable error,
							String content) {
						super.handleFailureMessage(error, content);
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						Toast.makeText(ActDetails.this, "收藏失败！", Toast.LENGTH_SHORT).show();
						isCollected=false;
					};

					// On success the collection icon switches to ic_rating_important; isCollected
					// was already set when the request went out.
					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						Toast.makeText(ActDetails.this, "收藏成功！", Toast.LENGTH_SHORT).show();
						details_collection_imageView.setImageResource(R.drawable.ic_rating_important);
					};
				});
	}

	/**
	 * Sends the same fields as doCollection, but the app type goes through unmapped.
	 */
	private void commitstat(String operation) {
		if (appDetails != null) {
			String appName = appDetails.getShortName();
			String pjid = Info.getString(ActDetails.this, "pjuuid");
			int resId = appDetails.getId();
			String type = appDetails.getAppType();
			Stat.toSolnevio(type, pjid, resId, appName, operation);
		}
	}

	/**
	 * Counts as logged in only when both stored "uid" and "pjuuid" differ from "unknown"; either
	 * one alone fails the check.
	 */
	private boolean checklogin() {
		String uid = Info.getString(this, "uid");
		String pjuuid = Info.getString(this, "pjuuid");
		if (!uid.equals("unknown") && !pjuuid.equals("unknown")) {
			return true;
		}
		return false;
	}
}
