/*
 * Screenshot viewer: it takes the screenshot list and a start index from intent extras and shows
 * them in a gallery. A page indicator follows the selection, and tapping any item closes the
 * screen. A missing or empty list closes it at once, before any layout is set.
 */
package com.solnevio.gamecenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.GalleryAdapter;
import com.solnevio.gamecenter.view.CustomGallery;
import com.solnevio.gamecenter.view.PageIndicatorView;

import java.util.ArrayList;

public class ActGallery extends Activity {

    private CustomGallery gallery;
    
    private PageIndicatorView indicator;
    
    private int selected;
    
    private GalleryAdapter adpter;
    
    private ArrayList<String> screenShots;
    
    public static final String SCREENSHOOT_TAG  = "screenshoot_tag";
    
    public static final String SELECT_TAG = "select_tag";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        screenShots = getIntent().getStringArrayListExtra(SCREENSHOOT_TAG);
        // With no extra the first screenshot opens; any given index is passed to setSelection as
        // it is.
        selected = getIntent().getIntExtra(SELECT_TAG, 0);
        if (screenShots == null || screenShots.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.act_gallery);
        gallery = (CustomGallery) findViewById(R.id.act_gallery_gallery);
        gallery.setGravity(Gravity.CENTER_HORIZONTAL);
        indicator = (PageIndicatorView) findViewById(R.id.act__gallery_indicator);
        adpter = new GalleryAdapter(this, screenShots);
        gallery.setAdapter(adpter);
        // For example, 5 screenshots give the indicator 5 pages, and onItemSelected moves it to
        // the selected position, 0 to 4.
        indicator.setTotalPage(screenShots.size());
        gallery.setSelection(selected);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                indicator.setCurrentPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               finish();
            }
        });
    }

}
