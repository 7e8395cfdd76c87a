/*
 * Asks the server whether a newer build of this app exists and, if so, opens the update screen.
 * IntentService runs onHandleIntent on a worker thread, so the blocking HTTP call stays off the
 * main thread. The JSON reply is parsed into UpdateInfo, and its version code is compared with the
 * installed one.
 */
package com.solnevio.gamecenter.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.solnevio.gamecenter.activity.ActUpdate;
import com.solnevio.gamecenter.item.UpdateInfo;
import com.solnevio.gamecenter.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckUpdateService extends IntentService {
    public static final String BY_CLICK_ACTION = "action_CLICK";
    public static final String UPDATE_TAG = "update_tag";
    
    public CheckUpdateService() {
        super("GameCenter");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getAction();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("productCode", "pjGameMarket"));
        // Sends the fixed product code as the only request parameter.
        String result = HttpClientUtils.getResponse("https://market.api.gamecenter.example/tools/selfUpdate.html", nvps,
                2);
        // A parse error is caught and printed, and a null result shows nothing.
        try {
            UpdateInfo updateInfo = JSON.parseObject(result, UpdateInfo.class);
            if (updateInfo != null) {
                // Only a strictly greater server version opens the screen: server 12 against
                // installed 11 does, 11 against 11 does not.
                if(updateInfo.getVersionCode() > getVersionCode()) {//判断更新App
                    startActivity(updateInfo);
                } else {
                    //已经是最新版本，不需要更新。
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startActivity(UpdateInfo updateInfo) {
        Intent i = new Intent(this, ActUpdate.class);
        i.putExtra(UPDATE_TAG, updateInfo);
        i.putExtra("come", ActUpdate.COME_FROM_SERVICE);
        // A service has no activity task of its own, so the new-task flag is needed to start an
        // activity from it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    private int getVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int version = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);  
            version = info.versionCode;  
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
