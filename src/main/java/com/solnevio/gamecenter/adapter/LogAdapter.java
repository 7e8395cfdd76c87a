package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActMain;

/**
 * The help pages shown on the first run. The last page's button opens the home screen and closes
 * the welcome screen.
 */
public class LogAdapter extends PagerAdapter {
	private static final int[] TEXTS = { R.string.help_page_1, R.string.help_page_2,
			R.string.help_page_3 };
	private static final int[] COLORS = { 0xFF1976D2, 0xFF388E3C, 0xFFF57C00 };
	private final Context context;
	private final LayoutInflater inflater;

	public LogAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.item_help_page, container, false);
		page.setBackgroundColor(COLORS[position]);
		((TextView) page.findViewById(R.id.help_page_text)).setText(TEXTS[position]);
		Button start = (Button) page.findViewById(R.id.help_page_start);
		if (position == TEXTS.length - 1) {
			start.setVisibility(View.VISIBLE);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ActMain.class));
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});
		} else {
			start.setVisibility(View.GONE);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
