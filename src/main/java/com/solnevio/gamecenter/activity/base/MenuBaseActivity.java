/*
 * Base for screens with a sliding side menu, action bar items for home, search and scan, and
 * analytics calls on resume and pause. setContentView runs a fixed set-up sequence: the private
 * initView, then the abstract findView, setListener and initData hooks. After that, the subclass
 * calls initMenu with its own menu position. initMenu decides whether the menu slides or is part
 * of the layout, and places a FragMenu into menu_container. menuOnClick uses the stored position
 * to decide whether to open another screen. When it does, it finishes the current one unless that
 * is position 0.
 */
package com.solnevio.gamecenter.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.CaptureActivity;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActCollection;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.activity.ActFeedBack;
import com.solnevio.gamecenter.activity.ActGameTools;
import com.solnevio.gamecenter.activity.ActManager;
import com.solnevio.gamecenter.activity.ActSearch;
import com.solnevio.gamecenter.activity.ActSetting;
import com.solnevio.gamecenter.activity.ActSoft;
import com.solnevio.gamecenter.activity.ActUcenter;
import com.solnevio.gamecenter.activity.ActWebView;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.fragment.FragMenu;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class MenuBaseActivity extends SlidingFragmentActivity {
    private FragMenu fragMenu;
    /**
     * This screen's own position in the menu, set by initMenu. It stays 0 if initMenu is never
     * called, and menuOnClick then never finishes this activity.
     */
    private int menuIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The support FragmentManager's saved fragments are dropped before super.onCreate. This
        // stops it restoring old fragments, such as a previous menu fragment; initMenu adds a
        // fresh one instead.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.action_home);
    }

    public void initMenu(int index) {
        menuIndex = index;
        // findViewById searches the content view, so initMenu must run after setContentView. If
        // the layout has no menu_container, the menu_frame layout becomes the sliding behind view.
        // If it has one, the menu is shown inside the layout, the behind view is an empty View,
        // and sliding is turned off.
        if (findViewById(R.id.menu_container) == null) {
            setBehindContentView(R.layout.menu_frame);
            // customize the SlidingMenu
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        // The container filled here is either the one inside menu_frame or the one in the content
        // layout, depending on the branch above. commit is asynchronous, so the fragment is
        // attached later.
        fragMenu = FragMenu.getInstance(index);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragMenu).commit();
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // Refreshed each time the menu finishes opening, not only once when it is created.
                fragMenu.refresh();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // The hooks run only after the layout is inflated, so findView can look up its views.
        // initData runs last, after the listeners are set.
        super.setContentView(layoutResID);
        initView();
        findView();
        setListener();
        initData();
    }

    protected abstract void findView();

    protected abstract void setListener();

    protected abstract void initData();

    private void initView() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.act_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The app icon opens or closes the sliding menu.
                toggle();
                break;
            case R.id.action_search:
                Intent intent = new Intent(MenuBaseActivity.this, ActSearch.class);
                startActivity(intent);
                break;
            case R.id.action_scan:
                Intent scanintent = new Intent(MenuBaseActivity.this, CaptureActivity.class);
                startActivity(scanintent);
                break;
        }
        // The superclass result is returned for every item, including ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the analytics resume call in onResume, so the analytics session covers only
        // the time this screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void setOnCloseListener(SlidingMenu.OnClosedListener listener) {
        // This replaces any closed listener, including the one-shot navigation listener
        // menuOnClick may have left pending.
        getSlidingMenu().setOnClosedListener(listener);
    }

    public void menuOnClick(final int index) {
        // -1 opens the user centre right away, without waiting for the menu to close. It passes
        // the stored pjuuid, uid and username strings.
        if (index == -1) {
            Intent intent = new Intent(MenuBaseActivity.this, ActUcenter.class);
            intent.putExtra("pjuuid", Info.getString(MenuBaseActivity.this, "pjuuid"));
            intent.putExtra("uid", Info.getString(MenuBaseActivity.this, "uid"));
            intent.putExtra("username", Info.getString(MenuBaseActivity.this, "username"));
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {

            // For positions 1 to 8, navigation waits until the menu reports it has closed, and
            // toggle below starts that close.
            getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    // The listener removes itself first, so later closes, such as a swipe, do not
                    // navigate again.
                    getSlidingMenu().setOnClosedListener(null);
                    // Choosing this screen's own position only closes the menu. For example, with
                    // menuIndex 4, choosing 6 starts ActCollection and then finishes this
                    // activity.
                    if (index != menuIndex) {
                        switch (index) {
                            case 1:
                                Intent intent = new Intent(MenuBaseActivity.this, ActSoft.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 2:
                                Intent gameToolintent = new Intent(MenuBaseActivity.this, ActGameTools.class);
                                startActivity(gameToolintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 3:
                                Intent gameintent = new Intent(MenuBaseActivity.this, ActWebView.class);
                                startActivity(gameintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 4:
                                Intent downloadintent = new Intent(MenuBaseActivity.this, ActDownloadManager.class);
                                startActivity(downloadintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 5:
                                Intent manageintent = new Intent(MenuBaseActivity.this, ActManager.class);
                                startActivity(manageintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;

                            case 6:
                                Intent collectionintent = new Intent(MenuBaseActivity.this, ActCollection.class);
                                startActivity(collectionintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 7:
                                Intent settingintent = new Intent(MenuBaseActivity.this, ActSetting.class);
                                startActivity(settingintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 8:
                                Intent feedbackintent = new Intent(MenuBaseActivity.this, ActFeedBack.class);
                                startActivity(feedbackintent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                        }
                        // A screen at position 0 is not finished, so it stays under the new one.
                        // An index outside 1 to 8 starts nothing but still finishes any screen
                        // whose position is not 0.
                        if (menuIndex != 0) {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                }
            });
            toggle();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back always finishes with a fade and consumes the key. Every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
