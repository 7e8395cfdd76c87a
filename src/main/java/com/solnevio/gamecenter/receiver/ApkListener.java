/*
 * Listens for system package install and removal broadcasts, takes the package name from the
 * intent data, and rebroadcasts it under an app-specific action carrying a packageName extra;
 * DynamicReceiver maps those actions to Handler messages. On removal the package is first dropped
 * from Installed. After a broadcast is handled without an exception, it checks a stored update
 * count and, when that count is positive, posts a notification that opens ActManager.
 */
package com.solnevio.gamecenter.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActManager;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.Installed;

public class ApkListener extends BroadcastReceiver {
    public static final String PACKAGE_ADD = "com.solnevio.gamecenter.PACKAGE_ADD";
    public static final String PACKAGE_REMOVE = "com.solnevio.gamecenter.PACKAGE_REMOVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a null action or data string, is swallowed and also skips the
        // update notification.
        try {
            String action = intent.getAction();
                
            if (action.equals("android.intent.action.PACKAGE_ADDED") ||  action.equals("android.intent.action.PACKAGE_INSTALL")) {
                // The data string has the form package:<name>, so dropping the first 8 characters
                // leaves the name, e.g. package:com.foo gives com.foo.
                String packageName = intent.getDataString().substring(8);
                Intent i = new Intent(PACKAGE_ADD);
                i.putExtra("packageName", packageName);
                context.sendBroadcast(i);
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                String packageName = intent.getDataString().substring(8);
                Installed.deletByPackageName(packageName);
                Intent i = new Intent(PACKAGE_REMOVE);
                i.putExtra("packageName", packageName);
                context.sendBroadcast(i);
            }
            showUpdateNotify(context);
        } catch (Exception e) {
        }
    }
    
    public static void showUpdateNotify(Context context) {
        if(Info.getInt(context, "update_count")>0) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("应用有更新啦！")
                    .setContentText("共有" + Info.getInt(context, "update_count") + "款应用可以更新了。")
                    .setSmallIcon(R.drawable.ic_stat_logo);
            builder.setContentIntent(getIntent(context, ActManager.class, null));
            builder.setAutoCancel(true);
            // The fixed id 0x123 makes each new post replace the earlier update notification
            // instead of adding another.
            mNotifyManager.notify(0x123, builder.build());
        }
    }
    
    public static PendingIntent getIntent(Context mContext, Class<?> mClass, String args) {
        Intent intent = new Intent(mContext, mClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("to", "update");//通知栏
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras with these.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                mContext, 
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        return notifyIntent;
    }
}
