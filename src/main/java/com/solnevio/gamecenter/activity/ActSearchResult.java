/*
 * Shows search results for a keyword passed in as the intent extra "key". initData copies it into
 * the input box and into a new FragSearch's "keyword" argument. Later searches from the submit
 * button go to that same fragment through its doSearch. Touch gestures are passed to the shared
 * detector only when the fragment's pager is on its first page.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.fragment.FragSearch;

public class ActSearchResult extends BaseActivityBroadcast {
	private EditText inputEdit;
	private Button submitButton;
	private String key;

	private FragSearch fragSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Read before setContentView; it is used later in initData to fill the input box and the
		// fragment arguments.
		key = getIntent().getStringExtra("key");
		setContentView(R.layout.act_search);
	
	}

	@Override
	protected void initData() {
		inputEdit.setText(key);
		Bundle args = new Bundle();
		args.putString("keyword", key);
		fragSearch = new FragSearch();
		fragSearch.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.search_container, fragSearch).commit();
	}

	@Override
	protected void setListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (inputEdit.length() != 0) {
					doSearch();
				}
			}
		});
	}

	protected void doSearch() {
		if (inputEdit.length() != 0) {
			String wkey = inputEdit.getText().toString();
			// Reuses the fragment created in initData instead of replacing it.
			fragSearch.doSearch(wkey);
		}
	}

	@Override
	protected void findView() {
		inputEdit = (EditText) findViewById(R.id.hot_search_key_editText);
		submitButton = (Button) findViewById(R.id.hot_search_do_button);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 仅在第一页时响应手势
		if (fragSearch != null
				&& fragSearch.mViewPager.getCurrentItem() == 0) {
			gestureDetector.onTouchEvent(event);
		}
		if (fragSearch == null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
