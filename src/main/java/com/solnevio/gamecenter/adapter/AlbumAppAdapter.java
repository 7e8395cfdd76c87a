/*
 * Renders AlbumApp entries as list rows showing a logo, a title, a bracketed count, a description
 * and a creation time after a fixed label. A row view is reused when the list hands one back.
 * Every field is rewritten on each call, so no text from a previous position remains.
 */
package com.solnevio.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.AlbumApp;

import java.util.List;

public class AlbumAppAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumApp> albumApps;

    public AlbumAppAdapter(Context context, List<AlbumApp> albumApps) {
        this.context = context;
        this.albumApps = albumApps;
    }

    @Override
    public int getCount() {
        return albumApps.size();
    }

    @Override
    public Object getItem(int position) {
        return albumApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse, so a fresh item_abm layout is
        // inflated without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_abm, null);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_abm_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_abm_name);
            holder.count = (TextView) convertView.findViewById(R.id.item_abm_count);
            holder.desc = (TextView) convertView.findViewById(R.id.item_abm_desc);
            holder.updatetime = (TextView) convertView.findViewById(R.id.item_abm_updatetime);
        }
        AlbumApp albumApp = albumApps.get(position);
        // no_cover stands in for the logo until the image at the URL is loaded.
        UrlImageViewHelper.setUrlDrawable(holder.icon, albumApp.getLogo(), R.drawable.no_cover);
        holder.name.setText(albumApp.getTitle());
        // The count is wrapped in parentheses, so a count of 12 shows as "(12)".
        holder.count.setText("(" + albumApp.getCount() + ")");
        holder.desc.setText(albumApp.getDesc());
        // The formatted creation time follows a fixed label.
        holder.updatetime.setText("更新："+albumApp.getCreatedTimeV());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        TextView desc;
        TextView updatetime;
    }
}
