/*
 * Shows BaseComments as rows with an avatar, user name, content and posting time, reusing each row
 * through a ViewHolder kept in its tag. Tapping an avatar opens ActUcenter for that comment's
 * author, passing the author's identifiers and name as intent extras. It then records an analytics
 * event.
 */
package com.solnevio.gamecenter.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActUcenter;
import com.solnevio.gamecenter.item.base.BaseComments;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private final FragmentActivity activity;
	private final ArrayList<BaseComments> comments;

	public CommentsAdapter(FragmentActivity activity, ArrayList<BaseComments> comments) {
		this.activity = activity;
		this.comments = comments;
		// The activity's inflater is fetched once and reused for every row.
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public BaseComments getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseComments comment = comments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false keeps the layout's own params
			// without adding the row to the list.
			convertView = inflater.inflate(R.layout.item_comments, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name_textView);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content_textView);
			holder.timeText = (TextView) convertView.findViewById(R.id.post_time_textView);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.user_icon_imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// user_icon_default stays visible while the avatar URL loads.
		UrlImageViewHelper.setUrlDrawable(holder.iconImage, comment.getFace(), R.drawable.user_icon_default);

		holder.nameText.setText(comment.getUserName());
		holder.contentText.setText(comment.getContent());
		holder.timeText.setText(comment.getCreatedTimeV());
		
		// The listener is replaced on every bind. Through the final local, a recycled row's avatar
		// always acts on the comment now at this position.
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation happens only when both identifiers are non-null; otherwise the tap
				// does nothing. The user name is passed as it is, even when null.
				if (comment.getUid() != null && comment.getUserId() != null) {
					Intent intent = new Intent(activity, ActUcenter.class);
					intent.putExtra("pjuuid", comment.getUserId());
					intent.putExtra("uid", comment.getUid());
					intent.putExtra("username", comment.getUserName());
					activity.startActivity(intent);
					// After the activity starts, the "user_look" event is logged through Umeng's
					// MobclickAgent.
					MobclickAgent.onEvent(activity,"user_look");
				}		
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
		ImageView iconImage;
		ImageView opinionImage;
		public boolean isOpen;

	}
}
