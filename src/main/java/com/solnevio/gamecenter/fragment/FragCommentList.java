/*
 * Loads comments page by page from the URL and query in the fragment arguments, and adds each page
 * to one list that the comments adapter shows. onCreate builds the request parameters, the list
 * and the adapter. onActivityCreated turns on refresh, load-more and the footer, binds the adapter
 * and starts the first load. A refresh asks for page 1 and replaces the rows, and load-more asks
 * for the next page and appends it. Tapping a row toggles how many lines of its text are shown.
 */
package com.solnevio.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.CommentsAdapter;
import com.solnevio.gamecenter.fragment.base.BaseListFragment;
import com.solnevio.gamecenter.item.base.BaseComments;

import java.util.ArrayList;
import java.util.List;

public class FragCommentList extends BaseListFragment {
	private int Page;
	private String Url;
	private RequestParams params;
	private CommentsAdapter commentsAdapter;
	private ArrayList<BaseComments> listApp;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enableOnRefresh();
		enableOnLastItemVisible();
		enableFooterView();
		setAdapter(commentsAdapter);
		getRealListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				((CommentsAdapter.ViewHolder) arg1.getTag()).contentText.setMaxLines(((CommentsAdapter.ViewHolder) arg1.getTag()).isOpen ? 5 : 10000);
				((CommentsAdapter.ViewHolder) arg1.getTag()).isOpen = !((CommentsAdapter.ViewHolder) arg1.getTag()).isOpen;
			}
		});
		doRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Page = 1;
		// Each entry of the "params" bundle is read as a string and copied into params, which
		// every later request reuses.
		Url = getArguments() != null ? getArguments().getString("url") : "http://www.solnevio.cn";
		Bundle bundle = getArguments() != null ? getArguments().getBundle("params") : null;
		params = new RequestParams();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				params.put(key, bundle.getString(key));
			}
		}
		listApp = new ArrayList<BaseComments>();
		// The adapter holds this same list object, so filling listApp and then calling
		// notifyDataSetChanged updates the rows.
		commentsAdapter = new CommentsAdapter(getActivity(), listApp);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void getDataPre() {

	}

	@Override
	protected void getDataSuccess() {

		commentsAdapter.notifyDataSetChanged();

	}

	@Override
	protected void getDataFailed() {
		// This undoes the increment from doGetMore. If page 3 fails, Page goes back to 2, and the
		// next load-more asks for page 3 again.
		Page--;
	}

	@Override
	protected void doRefresh() {
		Page = 1;
		getData(Page, Url, params);
	}

	@Override
	protected void doGetMore() {
		Page = Page + 1;
		getData(Page, Url, params);
	}

	@Override
	public void getData(final int page, String url, RequestParams params) {
		sendEmptyMessage(ACTION_GET_DATA_PRE);
		// This is logged before the page key is set, so it shows the previous page value, or none
		// on the first call.
		System.out.println(AsyncHttpClient.getUrlWithQueryString(url, params));
		params.put("page", page + "");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				if (getActivity() != null) {
					sendEmptyMessage(ACTION_GET_DATA_FAILED);
					// A failed first page gets a full network error view. A failed later page
					// keeps the rows already shown and only raises a toast.
					if (page == 1) {
						setNetWorkError(FragCommentList.this);
					} else {
						Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String data) {
				super.handleSuccessMessage(statusCode, data);
				if (getActivity() != null) {

					List<BaseComments> comments = null;
					try {
						comments = JSON.parseArray(data, BaseComments.class);
					} catch (Exception e) {
					}
					// Unparseable data, or a parse that yields null, is handled like a failure:
					// page 1 gets an error view and later pages get a toast.
					if (comments == null) {
						if (page == 1) {
							setDecodeError(FragCommentList.this);
						} else {
							Toast.makeText(getActivity(), R.string.other_error_refresh, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					if (page == 1) {
						listApp.clear();
					}
					setContentEmpty(false);
					setContentShown(true);
					listApp.addAll(comments);
					if (listApp.size() == 0) {
						setContentEmpty(true);
						setContentShown(true);
						setEmptyText(R.string.comments_empty, R.drawable.comment_empty);
					}
					// A short page ends paging. For example, 7 comments send NOMORE, while exactly
					// 10 send the success message and allow another load-more.
					if (comments.size() < 10) {
						sendEmptyMessage(ACTION_GET_DATA_NOMORE);
					} else {
						sendEmptyMessage(ACTION_GET_DATA_SUCCEES);
					}

				}
			}
		});
	}

}
