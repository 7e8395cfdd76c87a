/*
 * Binds CatGridApp entries to grid cells that show an icon, a name and a count string. Each cell
 * is sized from the screen width, which the constructor reads once. Cells are inflated from
 * item_cat but find their children by the item_ad_grid ids, so that layout must define those ids.
 * First inflation sets the sizes and stores a ViewHolder as the tag; later calls reuse the holder
 * and rebind only the text and icon.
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
import com.solnevio.gamecenter.item.CatGridApp;
import com.solnevio.gamecenter.utils.DpiConvert;

import java.util.ArrayList;

public class CatGridAppAdapter extends BaseAdapter {


    private ArrayList<CatGridApp> gridApps;
    private Activity context;
    private DisplayMetrics dm;

    public CatGridAppAdapter(Activity context,ArrayList<CatGridApp> gridApps){
        this.context = context;
        this.gridApps = gridApps;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }





    @Override
    public int getCount() {
        return gridApps.size();
    }

    /**
     * Returns the CatGridApp itself, narrowing BaseAdapter's Object return type so callers need no
     * cast.
     */
    @Override
    public CatGridApp getItem(int position) {
        return gridApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatGridApp gridApp = gridApps.get(position);

        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_cat, null);

            // The width is half of the display width minus dp2px(context, 20). For a 720 px
            // display with dp2px giving 40, that is (720 - 40) / 2 = 340 px, and the height wraps
            // its content. Explicit params are needed because the view was inflated with a null
            // root.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((dm.widthPixels - DpiConvert.dp2px(context, 20)) / 2,AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);



            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_ad_grid_icon);
            // The icon's height is half its width, 340 by 170 px in the example above.
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams((dm.widthPixels - DpiConvert.dp2px(context, 20)) / 2,
                    (dm.widthPixels - DpiConvert.dp2px(context, 20)) / 4));
            holder.name = (TextView)convertView.findViewById(R.id.item_ad_grid_tv_name);
            // The count text goes into the view that carries the size id.
            holder.count = (TextView)convertView.findViewById(R.id.item_ad_grid_tv_size);

            convertView.setTag(holder);




        }else{
            // A recycled cell already carries the holder set at its first inflation.
            holder = (ViewHolder)convertView.getTag();
        }

        holder.name.setText(gridApp.getName());
        holder.count.setText(gridApp.getStringCount());

        UrlImageViewHelper.setUrlDrawable(holder.icon, gridApp.getIcon(), R.drawable.no_cover);

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }

    static class ButtomViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        TextView size;
    }
}
