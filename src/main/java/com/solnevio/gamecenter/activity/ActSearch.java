/*
 * Runs searching in one container: a hot-keyword fragment is shown first, and a result list
 * fragment is added over it on the first search. Later searches reuse the list fragment with new
 * request params. Back closes the result list and returns to the hot keywords before leaving the
 * screen. fragSearchList being non-null marks that results are showing.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.fragment.FragHotSearch;
import com.solnevio.gamecenter.fragment.FragSearchList;
import com.umeng.analytics.MobclickAgent;

public class ActSearch extends BaseActivityBroadcast {
	private EditText inputEdit;
	private Button submitButton;
	private TextView lableText;
	private FragHotSearch fragHotSearch;
	private FragSearchList fragSearchList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		setTitle(R.string.search);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from initData, so the hot-keyword fragment is in the container before any search can
	 * run.
	 */
	public void showHotKey() {
		Bundle args = new Bundle();
		args.putString("url", "http://newsearch.gamecenter.example/gamecenter/hotSearch.do");
		Bundle params = new Bundle();
		// Asks the server for 16 hot keywords.
		params.putString("hotsize", "16");
		args.putBundle("params", params);
		fragHotSearch = new FragHotSearch();
		fragHotSearch.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.disallowAddToBackStack().commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.search_container, fragHotSearch).commit();
	}

	public void showSearch(String key) {
		inputEdit.setText(key);
		// First search: the hot fragment is hidden, not removed, so finishSearch can show it again
		// without reloading.
		if (fragSearchList == null) {
			Bundle args = creatArgs("http://newsearch.gamecenter.example/gamecenter/all.do", key);
			fragSearchList = new FragSearchList();
			fragSearchList.setArguments(args);
			getSupportFragmentManager().beginTransaction().hide(fragHotSearch)
					.commit();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.search_container, fragSearchList).commit();
		} else {
			// Repeat searches reuse the existing list: new params for page "1" of 20 with the
			// trimmed keyword, then a clear and reload.
			RequestParams param = new RequestParams();
			param.put("pi", "1");
			param.put("pageSize", "20");
			param.put("keyword", key.trim());
			fragSearchList.setParams("http://newsearch.gamecenter.example/gamecenter/all.do", param);
			fragSearchList.doClearAndRefresh();
		}
	}

	/**
	 * Only total is shown; the game and soft counts are not used.
	 */
	public void showCount(int total, int game, int soft) {
		lableText.setText("搜索结果：" + total);
	}

	public void hideCount() {
		lableText.setText("热门搜索");
	}

	/**
	 * Builds the first-page arguments (pi "1", pageSize "20") in the same shape the repeat-search
	 * branch passes to setParams. The keyword is trimmed here, while the edit box keeps the text
	 * as typed.
	 */
	public Bundle creatArgs(String url, String key) {
		Bundle args = null;
		if (url == null | key != null) {
			args = new Bundle();
			args.putString("url", url);
			Bundle params = new Bundle();
			params.putString("pi", "1");
			params.putString("pageSize", "20");
			params.putString("keyword", key.trim());
			args.putBundle("params", params);

		}
		return args;
	}

	@Override
	protected void initData() {
		showHotKey();
	}

	@Override
	protected void setListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty input box does nothing and logs no event.
				if (inputEdit.length() != 0) {
					doSearch();
					MobclickAgent.onEvent(ActSearch.this, "search_click");
				}
			}
		});
	}

	public void doSearch() {
		if (inputEdit.length() != 0) {
			String wkey = inputEdit.getText().toString();
			showSearch(wkey);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While results are showing, back is consumed to return to hot keywords; only a back
			// press with no results leaves the screen.
			if (fragSearchList != null) {
				finishSearch();
				super_result = true;
			} else {
				super_result= super.onKeyDown(keyCode, event);
			}
		} else {
			super_result = super.onKeyDown(keyCode, event);
		}
		return super_result;
	}

	private void finishSearch()
	{
		getSupportFragmentManager().beginTransaction().show(fragHotSearch)
				.commit();
		getSupportFragmentManager().beginTransaction().remove(fragSearchList)
				.commit();
		// Clearing the reference makes the next search create a fresh list fragment and brings
		// back the default back behaviour.
		fragSearchList = null;
		hideCount();
	}
	@Override
	protected void findView() {
		inputEdit = (EditText) findViewById(R.id.hot_search_key_editText);
		submitButton = (Button) findViewById(R.id.hot_search_do_button);
		lableText = (TextView) findViewById(R.id.hot_key_lable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
