/*
 * Shows an item's like and dislike counts, embeds a comment list for the item, and lets a
 * logged-in user vote once and post a comment. onCreate reads the arguments, including the
 * "params" bundle with refId and refType that every request here uses. onCreateView finds the
 * views, and then onActivityCreated creates the HTTP client, embeds the list, binds the click
 * handlers and fetches the current counts. A vote is posted and then the counts are fetched again.
 * A published comment clears the input, rebuilds the embedded list and sends a stat record. The
 * client's connections are shut down in onDestroy.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActLogin;
import com.solnevio.gamecenter.config.TelInfo;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.CommitResult;
import com.solnevio.gamecenter.item.details.Opinion;
import com.solnevio.gamecenter.utils.Stat;
import com.solnevio.gamecenter.utils.TimeConverter;

public class FragComments extends SherlockFragment implements View.OnClickListener {

	private Opinion opinion;
	/**
	 * The last vote value, 1 for like and -1 for dislike. It starts at 1 and is sent as "opinion"
	 * with each published comment.
	 */
	private int opitonstattue = 1;
	private LinearLayout details_comment_good_button;
	private LinearLayout details_comment_bad_button;
	private TextView details_good_value_textView;
	private TextView details_bad_value_textView;
	/**
	 * Kept only in memory and reset to false in onActivityCreated, so a new instance of this
	 * fragment allows another vote.
	 */
	private boolean hasVoted;
	private Button comments_commit;
	private EditText comments_sug_edittext;
	private TextView comments_tips_textView;
	private LinearLayout comments_reply;
	public AsyncHttpClient client;
	private Bundle bundle;
	private String Url;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		hasVoted = false;
		// The client must exist before getOpinion runs below and before any click handler posts a
		// request.
		client = new AsyncHttpClient();
		showComments();
		details_comment_good_button.setOnClickListener(this);
		details_comment_bad_button.setOnClickListener(this);
		comments_commit.setOnClickListener(this);
		getOpinion();
	}

	private void showComments() {
		if (getActivity() != null) {
			Bundle args = new Bundle();
			String url = "http://market.api.solnevio.cn/comment/list.html";
			args.putString("url", url);
			// The child list receives this fragment's own params bundle, so its query carries the
			// same keys, such as refId.
			args.putBundle("params", bundle);
			// The list replaces whatever is in the container, so calling this again after a
			// publish gives a fresh list that starts from page 1.
			getFragmentManager()
							.beginTransaction()
							.replace(
											R.id.comments_container,
											Fragment.instantiate(getActivity(),
															FragCommentList.class.getName(), args)).commit();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the next two lines, this one does not check getArguments for null.
		opinion = (Opinion) getArguments().getSerializable("options");
		Url = getArguments() != null ? getArguments().getString("url") : "http://www.solnevio.cn";
		bundle = getArguments() != null ? getArguments().getBundle("params") : null;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_comments, container, false);
		comments_reply = (LinearLayout) v.findViewById(R.id.comments_reply);
		details_comment_good_button = (LinearLayout) v.findViewById(R.id.details_comment_good_button);
		details_comment_bad_button = (LinearLayout) v.findViewById(R.id.details_comment_bad_button);
		comments_commit = (Button) v.findViewById(R.id.comments_commit);
		details_good_value_textView = (TextView) v.findViewById(R.id.details_good_value_textView);
		details_bad_value_textView = (TextView) v.findViewById(R.id.details_bad_value_textView);
		comments_sug_edittext = (EditText) v.findViewById(R.id.comments_sug_edittext);

		return v;
	}

	@Override
	public void onDestroy() {
		System.out.println(getClass().getName() + "onDestroy");
		if (client != null) {

			try {
				// Closes the connections of the underlying HttpClient. Any exception is swallowed
				// so that super.onDestroy still runs.
				client.getHttpClient().getConnectionManager().shutdown();
			} catch (Exception e) {

			}

		}
		super.onDestroy();
	}

	private void notifyOpinion(int good_count, int bad_count) {
		// Both counts are first formatted by TimeConverter.convertCount and then given a fixed
		// Chinese suffix for likes or dislikes.
		details_good_value_textView
						.setText(TimeConverter.convertCount(good_count) + " 人喜欢");
		details_bad_value_textView
						.setText(TimeConverter.convertCount(bad_count) + " 人讨厌");
	}

	@Override
	public void onClick(View v) {
		// If either stored id equals "unknown", the click only opens the login screen and no
		// button action runs.
		if (Info.getString(getActivity(), "uid").equals("unknown") || Info.getString(getActivity(), "pjuuid").equals("unknown")) {
			Intent intent = new Intent(getActivity(), ActLogin.class);
			startActivity(intent);

		} else {
			switch (v.getId()) {
				case R.id.details_comment_good_button:
					if (!hasVoted) {
						commitstatue(1);
					} else {
						Toast.makeText(getActivity(), "你已经表态过了哦！", Toast.LENGTH_SHORT).show();
					}
					// The flag is set whether or not the request later succeeds, so any further
					// vote tap only shows the already-voted toast.
					hasVoted = true;
					break;
				case R.id.details_comment_bad_button:
					if (!hasVoted) {
						commitstatue(-1);
					} else {
						Toast.makeText(getActivity(), "你已经表态过了哦！", Toast.LENGTH_SHORT).show();
					}
					hasVoted = true;
					break;
				case R.id.comments_commit:
					// Text is checked after trimming, so input of only spaces shows the toast.
					// publish itself sends the untrimmed text.
					if (comments_sug_edittext.getText().toString().trim().length() > 0) {
						publish();
					} else {
						Toast.makeText(getActivity(), "至少说点内容吧！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Sends refId as "id". A failure is ignored, and a parsed result updates both count labels.
	 * The local opinion shadows the field.
	 */
	public void getOpinion() {
		RequestParams params = new RequestParams();
		params.put("id", bundle.getString("refId"));
		client.get("http://market.api.solnevio.cn/opinion/detail.html", params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String data) {
				super.handleSuccessMessage(statusCode, data);
				Opinion opinion = null;
				try {
					opinion = JSON.parseObject(data, Opinion.class);
				} catch (Exception e) {
				}
				if (opinion != null) {
					notifyOpinion(opinion.getFun(), opinion.getNotFun());

				}

			}
		});
	}

	private void publish() {
		RequestParams params = new RequestParams();
		params.put("refId", bundle.getString("refId"));
		// Sends whichever vote this instance last posted, or 1 if no vote was posted.
		params.put("opinion", opitonstattue + "");
		params.put("content", comments_sug_edittext.getText().toString());
		params.put("model", new TelInfo(getActivity()).DeviceModel);
		// Concatenation turns a missing refType into the text "null" instead of a null value.
		params.put("refType", bundle.getString("refType") + "");
		params.put("userId", Info.getString(getActivity(), "pjuuid"));
		params.put("userName", Info.getString(getActivity(), "username"));
		params.put("uid", Info.getString(getActivity(), "uid"));
		client.post("http://market.api.solnevio.cn/comment/publish.html", params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String data) {
				super.handleSuccessMessage(statusCode, data);
				if (getActivity() != null) {
					CommitResult commitResult = null;
					try {
						commitResult = JSON.parseObject(data, CommitResult.class);
					} catch (Exception e) {
					}
					// Any response that parses counts as success. The server's message is shown
					// and the input is cleared, and then the list is rebuilt so the new comment
					// can appear.
					if (commitResult != null) {
						Toast.makeText(getActivity(), commitResult.getMsg(), Toast.LENGTH_SHORT).show();
						comments_sug_edittext.setText("");
						showComments();
						commitstat();
					}

				}
			}
		});
	}

	private void commitstat() {
		// The code is the title of the host's action bar, so the host activity must be an
		// ActDetails.
		String code = ((ActDetails) getActivity()).getSupportActionBar().getTitle().toString();
		String uid = Info.getString(getActivity(), "pjuuid");
		// refId must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException.
		int id = Integer.parseInt(bundle.getString("refId"));
		// Sends refType, the stored uid, the numeric id, the title and the tag "COMMENTS" to Stat.
		Stat.toSolnevio(bundle.getString("refType"), uid, id, code, "COMMENTS");
	}

	/**
	 * 提交顶或者踩，统计出来现在的总数
	 * 
	 * @param statue
	 */
	private void commitstatue(int statue) {
		// Saved before the request is sent, so a comment published later carries this vote even if
		// the save fails.
		opitonstattue = statue;
		RequestParams params = new RequestParams();
		params.put("id", bundle.getString("refId"));
		params.put("opinion", statue + "");
		client.post("http://market.api.solnevio.cn/opinion/save.html", params, new AsyncHttpResponseHandler() {

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String data) {
				super.handleSuccessMessage(statusCode, data);
				// After a successful save, the counts are fetched again instead of being changed
				// locally.
				if (getActivity() != null) {
					getOpinion();
				}
			}
		});
	}

}
