/*
 * Download manager screen with two action bar tabs over the ViewPager: in-progress downloads at
 * position 0 and finished downloads at position 1. Each fragment is created by class with no
 * arguments. setTabTitle relabels a tab by position through the bar saved in onCreate.
 */
package com.solnevio.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.TabsAdapter;
import com.solnevio.gamecenter.fragment.FragDownloaded;
import com.solnevio.gamecenter.fragment.FragDownloading;

public class ActDownloadManager extends MenuBaseActivityBroadcast {

    private ViewPager viewPager;

    private TabsAdapter tabsAdapter;

    private ActionBar bar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download_manager);

        bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setTitle(R.string.download_manager);

        // viewPager is assigned in findView, and pages follow the order the tabs are added below.
        tabsAdapter = new TabsAdapter(this, viewPager);

        tabsAdapter.addTab(bar.newTab().setText("正在下载"), FragDownloading.class,
                null);
        tabsAdapter.addTab(bar.newTab().setText("历史下载"), FragDownloaded.class,
                null);

    }

    public void setTabTitle(int position, String title) {
        bar.getTabAt(position).setText(title);
    }

    @Override
    protected void initData() {
        initMenu(4);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.main_container);
    }
}
