/*
 * Renders HotKey entries as tiles that show either an icon loaded from a URL or the key's text.
 * Each tile gets a background color taken from a string array resource. Tiles are reused through a
 * ViewHolder tag, and the visibility of both views is set on every bind, so a recycled tile never
 * shows both. The background is picked again on each getView call, so a tile's color can change
 * whenever it is rebound.
 */
package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.HotKey;

import java.util.ArrayList;
import java.util.Random;

public class HotKeyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HotKey> keys;
	private LayoutInflater inflater;
	public HotKeyAdapter(Context context, ArrayList<HotKey> keys) {
		this.context = context;
		this.keys = keys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public HotKey getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// key.type must be non-null, because equals is called on it below.
		final HotKey key = keys.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hot_key, parent, false);
			holder.keyImage = (ImageView) convertView.findViewById(R.id.hot_key_imageView);
			holder.keyText = (TextView) convertView.findViewById(R.id.hot_key_textView);
			holder.container = (LinearLayout) convertView.findViewById(R.id.hot_key_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// "app" keys show an icon, all others show their text
		if (key.type.equals("app")) {
			holder.keyImage.setVisibility(View.VISIBLE);
			holder.keyText.setVisibility(View.GONE);
			UrlImageViewHelper.setUrlDrawable(holder.keyImage, key.icon, R.drawable.default_icon);
		}else {
			holder.keyImage.setVisibility(View.GONE);
			holder.keyText.setVisibility(View.VISIBLE);
			holder.keyText.setText(key.getHkey());
		}
		// Color.parseColor throws IllegalArgumentException if the chosen string is not a valid
		// color.
		holder.container.setBackgroundColor(Color.parseColor(getRandomColor()));
		return convertView;
	}
	
	class ViewHolder {
		ImageView keyImage;
		TextView keyText;
		LinearLayout container;
	}
	
	   /**
	    * A new Random is made and the resource array re-read on each call. nextInt(13) gives an
	    * index from 0 to 12, so hot_key_color needs at least 13 entries.
	    */
	   public String getRandomColor() {
		   Random random = new Random();
			String[] colors = context.getResources().getStringArray(R.array.hot_key_color);
			return colors[random.nextInt(13)];
	    }
}
