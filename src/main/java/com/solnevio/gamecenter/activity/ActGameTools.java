/*
 * Shows a screen of game tool buttons. Each button launches a fixed companion package through the
 * package manager when it can be launched; otherwise it opens the details screen for that package.
 * findView fills the button fields, setListener wires them to this activity, and onClick tells the
 * buttons apart by view id.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivity;

/**
 * 游戏工具列表
 */
public class ActGameTools extends MenuBaseActivity implements View.OnClickListener {

    private Button act_tool_btn_installer, act_tool_btn_youxia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game_tools);
        this.setTitle(R.string.game_tools);
    }

    @Override
    protected void initData() {
        this.initMenu(2);
    }

    @Override
    protected void setListener() {
        // Both fields are set in findView, so this must run after it or these calls throw a
        // NullPointerException.
        act_tool_btn_youxia.setOnClickListener(this);
        act_tool_btn_installer.setOnClickListener(this);
    }

    @Override
    protected void findView() {
        act_tool_btn_youxia = (Button) findViewById(R.id.act_tool_btn_youxia);
        act_tool_btn_installer = (Button) findViewById(R.id.act_tool_btn_installer);
    }

    public void starttools(View v) {
    }

    @Override
    public void onClick(View v) {
        PackageManager pm = this.getPackageManager();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.act_tool_btn_youxia:
                try {
                    // The package manager returns null when the package is not installed or has no
                    // launcher entry, and the null check below turns that into the fallback.
                    intent = pm.getLaunchIntentForPackage("com.solnevio.youxia");
                } catch (Exception e) {
                }
                // Fallback opens ActDetails with the package name under the "packageName" extra,
                // the same key for both tools.
                if (intent == null) {
                    intent = new Intent();
                    intent.setClass(this, ActDetails.class);
                    intent.putExtra("packageName", "com.solnevio.youxia");
                }
                startActivity(intent);
                break;
            case R.id.act_tool_btn_installer:
                try {
                    intent = pm.getLaunchIntentForPackage("com.solnevio.installer");
                } catch (Exception e) {
                }
                if (intent == null) {
                    intent = new Intent();
                    intent.setClass(this, ActDetails.class);
                    intent.putExtra("packageName", "com.solnevio.installer");
                }
                startActivity(intent);
                break;
        }
    }

}
