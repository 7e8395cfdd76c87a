/*
 * Album screen: it reads the album id from the "id" extra, fetches the album detail as JSON, and
 * fills a header with logo, description, app count and update time. The album's apps go into a
 * list below it. listApp is the adapter's backing list; it is cleared and refilled in place and
 * then the adapter is notified. The header is built in findView and added to the list view.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.ListAppAdapter;
import com.solnevio.gamecenter.item.AlbumAppList;
import com.solnevio.gamecenter.item.ListApp;

import java.util.ArrayList;
import java.util.List;

public class ActGameList extends BaseActivityBroadcast implements AdapterView.OnItemClickListener{

	/**
	 * Static, so every instance of this screen shares one client.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	private ListView act_game_list_lv;
	private List<ListApp> listApp;
	private ListAppAdapter adapter;
	private ImageView act_game_list_logo;
	private TextView act_game_list_desc;
	private TextView act_game_list_count;
	private TextView act_game_list_updatetime;
	/**
	 * 在这里，id表示专辑的id
	 */
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing intent, or an id of 0 (the default when the extra is absent), closes the
		// screen.
		if (getIntent() == null || getIntent().getIntExtra("id", 0) == 0) {
			finish();
		}
		id = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.act_game_list);
	}

	@Override
	protected void initData() {
		listApp = new ArrayList<ListApp>();
		adapter = new ListAppAdapter(this, listApp);
		act_game_list_lv.setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.put("id", id + "");
		// The activity is passed as the request context.
		client.get(this, "http://market.api.gamecenter.example/topic/detail.html",
				params, new AsyncHttpResponseHandler() {

					@Override
					protected void handleFailureMessage(Throwable error,
							String content) {
						// On failure the header stays blank and the list stays empty, with no
						// message to the user.
						super.handleFailureMessage(error, content);
					}

					@Override
					protected void handleSuccessMessage(int statusCode,
							String content) {
						super.handleSuccessMessage(statusCode, content);
						// fastjson maps the response body onto AlbumAppList; no_cover is shown
						// until the logo image loads.
						AlbumAppList albumAppList = JSON.parseObject(content,
								AlbumAppList.class);
						UrlImageViewHelper.setUrlDrawable(act_game_list_logo,
								albumAppList.getLogo(), R.drawable.no_cover);
						act_game_list_desc.setText("【专题介绍】"
								+ albumAppList.getDesc());
						act_game_list_count.setText("本专辑共 ("
								+ albumAppList.getCount() + ") 款游戏");
						act_game_list_updatetime.setText("更新时间："
								+ albumAppList.getCreatedTimeV());
						// The list is refilled in place because the adapter holds this same list
						// object; assigning a new list would leave the adapter showing the old
						// data.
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
		// The header is inflated with no parent and becomes the list's first row, so it scrolls
		// with the apps and takes position 0 in list callbacks.
		View header = getLayoutInflater().inflate(
				R.layout.act_game_list_header, null);
		act_game_list_logo = (ImageView) header
				.findViewById(R.id.act_game_list_logo);
		act_game_list_desc = (TextView) header
				.findViewById(R.id.act_game_list_desc);
		act_game_list_count = (TextView) header
				.findViewById(R.id.act_game_list_count);
		act_game_list_updatetime = (TextView) header
				.findViewById(R.id.act_game_list_updatetime);
		act_game_list_lv = (ListView) findViewById(R.id.act_game_list_lv);
		act_game_list_lv.addHeaderView(header);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
