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

/**
 * List of user comments. Tapping an avatar opens that user's page.
 */
public class CommentsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private final FragmentActivity activity;
	private final ArrayList<BaseComments> listApps;

	public CommentsAdapter(FragmentActivity activity, ArrayList<BaseComments> listApp) {
		this.activity = activity;
		this.listApps = listApp;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listApps.size();
	}

	@Override
	public BaseComments getItem(int position) {
		return listApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseComments listApp = listApps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comments, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name_textView);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content_textView);
			holder.timeText = (TextView) convertView.findViewById(R.id.post_time_textView);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.user_icon_imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The default user icon is shown while the face image loads or if it has none.
		UrlImageViewHelper.setUrlDrawable(holder.iconImage, listApp.getFace(), R.drawable.user_icon_default);

		holder.nameText.setText(listApp.getUserName());
		holder.contentText.setText(listApp.getContent());
		holder.timeText.setText(listApp.getCreatedTimeV());
		
		// A new listener is set on every bind, so a recycled row always opens the user of its
		// current comment.
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user page opens only when both uid and userId are present; otherwise the tap
				// does nothing.
				if (listApp.getUid() != null && listApp.getUserId() != null) {
					Intent intent = new Intent(activity, ActUcenter.class);
					intent.putExtra("pjuuid", listApp.getUserId());
					intent.putExtra("uid", listApp.getUid());
					intent.putExtra("username", listApp.getUserName());
					activity.startActivity(intent);
					// The analytics event is sent only when the user page was actually started.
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
