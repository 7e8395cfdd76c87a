/*
 * Binds a list of PushGridApp entries to grid cells, each showing a cover image, short name and
 * file size. The constructor reads the default display's metrics into dm once, and getView reuses
 * those metrics for every cell. A rotation or size change is therefore not reflected until a new
 * adapter is built. Recycled cells keep the sizing and ViewHolder from their first inflation; only
 * the text and image are rebound per position.
 */
package com.solnevio.gamecenter.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.PushGridApp;
import com.solnevio.gamecenter.utils.DpiConvert;

import java.util.List;

public class AdPushGridAdapter extends BaseAdapter {


    private List<PushGridApp> gridApps;
    private Activity context;
    private DisplayMetrics dm;

    public AdPushGridAdapter(Activity context, List<PushGridApp> gridApps){
        this.context = context;
        this.gridApps = gridApps;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    public static final int COUNT = 8;




    @Override
    public int getCount() {
        return gridApps.size();
    }

    @Override
    public Object getItem(int position) {
        return gridApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushGridApp gridApp = gridApps.get(position);

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_ad_grid, null);

            // Inflating with a null root leaves the view without layout params, so the width is
            // set here. With a 1080 px display and dp2px returning 60, the width is (1080 - 60) /
            // 2 = 510 px, and the height wraps its content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((dm.widthPixels - DpiConvert.dp2px(context, 20)) / 2, AbsListView.LayoutParams.WRAP_CONTENT);

            convertView.setLayoutParams(params);

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_ad_grid_icon);
            // The icon takes the cell's width and half of it as height, 510 by 255 px in the
            // example above. LinearLayout.LayoutParams assumes the icon's parent in the layout is
            // a LinearLayout.
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams((dm.widthPixels - DpiConvert.dp2px(context, 20)) / 2,
                    (dm.widthPixels - DpiConvert.dp2px(context, 20)) / 4));

            holder.name = (TextView)convertView.findViewById(R.id.item_ad_grid_tv_name);

            holder.size = (TextView)convertView.findViewById(R.id.item_ad_grid_tv_size);

            convertView.setTag(holder);

        }

        // New and recycled cells alike are read through the tag set at inflation, so every
        // convertView passed in must come from this adapter.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(gridApp.getShortName());
        holder.size.setText(gridApp.getFileSizeV());

        // no_cover is shown until the URL for this position loads, replacing any cover left from
        // the cell's previous use.
        UrlImageViewHelper.setUrlDrawable(holder.icon, gridApp.getCover(), R.drawable.no_cover);

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }
}
