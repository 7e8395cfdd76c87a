/*
 * Shows one album of apps. The id from the launching intent is sent to the topic detail endpoint.
 * The JSON reply fills a header with logo, description, game count and update time, and replaces
 * the rows of the list. initData sets its adapter on the list view that findView assigns, so
 * findView has to run first.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.item.AlbumAppList;
import com.solnevio.gamecenter.item.ListApp;

import java.util.ArrayList;
import java.util.List;

public class ActAlbumList extends BaseActivity implements OnItemClickListener {
	/**
	 * Static, so one HTTP client is shared by every instance of this screen.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	private ImageView act_game_list_logo;
	private TextView act_game_list_desc, act_game_list_count, act_game_list_updatetime;
	private ListView act_game_list_lv;

	private ListAppAdapter adapter;
	private List<ListApp> listApp;
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getIntExtra returns the default 0 when the extra is absent, so a missing id and an
		// explicit 0 are treated alike.
		if (intent == null || intent.getIntExtra("id", 0) == 0) {
			finish();
		}
		id = intent.getIntExtra("id", 0);
		setContentView(R.layout.act_game_list);
	}

	@Override
	protected void initData() {
		listApp = new ArrayList<ListApp>();
		// The adapter wraps listApp itself, so the later clear/addAll plus notifyDataSetChanged
		// refresh the rows without a new adapter.
		adapter = new ListAppAdapter(this, listApp);
		act_game_list_lv.setAdapter(adapter);

		RequestParams params = new RequestParams();
		params.put("id", id + "");
		System.out.println(AsyncHttpClient.getUrlWithQueryString("http://market.api.gamecenter.example/topic/detail.html", params));
		client.get(this, "http://market.api.gamecenter.example/topic/detail.html", params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);
				// The whole body is parsed into one AlbumAppList; its refApps become the rows and
				// the rest fills the header.
				AlbumAppList albumAppList = JSON.parseObject(content, AlbumAppList.class);
				UrlImageViewHelper.setUrlDrawable(act_game_list_logo, albumAppList.getLogo(), R.drawable.no_cover);
				act_game_list_desc.setText("【专题介绍】" + albumAppList.getDesc());
				act_game_list_count.setText("本专辑共 (" + albumAppList.getCount() + ") 款游戏");
				act_game_list_updatetime.setText("更新时间：" + albumAppList.getCreatedTimeV());
				listApp.clear();
				listApp.addAll(albumAppList.getRefApps());
				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		// Inflated without a parent because the ListView takes ownership through addHeaderView.
		View headerView = getLayoutInflater().inflate(R.layout.act_game_list_header, null);
		act_game_list_logo = (ImageView) headerView.findViewById(R.id.act_game_list_logo);
		act_game_list_desc = (TextView) headerView.findViewById(R.id.act_game_list_desc);
		act_game_list_count = (TextView) headerView.findViewById(R.id.act_game_list_count);
		act_game_list_updatetime = (TextView) headerView.findViewById(R.id.act_game_list_updatetime);
		act_game_list_lv = (ListView) findViewById(R.id.act_game_list_lv);
		// Added here, before initData calls setAdapter; older Android versions accept header views
		// only before an adapter is set. The header also shifts row positions by one.
		act_game_list_lv.addHeaderView(headerView);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
