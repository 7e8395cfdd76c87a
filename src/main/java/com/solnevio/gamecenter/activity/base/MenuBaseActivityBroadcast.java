/*
 * Sliding-menu variant of the broadcast relay. It also listens for the system DownloadManager's
 * completion action. Each download message goes to DownloadUtils.handleIntent before the child
 * Handlers get it. After a package add, the update count is recomputed through ActMain.
 * Update-finished messages go only to the overridable update method. Set-up order matches the
 * plain relay: onCreate builds the handler set and receiver, the first onResume registers the
 * receiver, and onDestroy unregisters it.
 */
package com.solnevio.gamecenter.activity.base;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.activity.ActMain;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.HashSet;

public abstract class MenuBaseActivityBroadcast extends MenuBaseActivity {


    /**
     * Protected, so subclasses can read this set directly as well as through register and
     * unregister.
     */
    protected HashSet<Handler> childHandler;

    // Handles receiver messages and forwards them to the registered child handlers
    private Handler mHanlder = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            switch (msg.what) {
                case DynamicReceiver.MSG_WHAT_DOWNLOAD:
                    intent = (Intent) msg.obj;
                    // The download intent is processed here first, before any child Handler sees
                    // the message.
                    DownloadUtils.handleIntent(MenuBaseActivityBroadcast.this, intent);
                    for (Handler handler : childHandler) {
                        handler.sendMessage(Message.obtain(msg));
                    }
                    break;
                case DynamicReceiver.MSG_WHAT_APP_ADD:
                    try {
                        intent = (Intent) msg.obj;
                        String packageName = intent.getStringExtra("packageName");
                        System.out.println("DynamicReceiver.MSG_WHAT_APP_ADD asdfasdfasdfasdfasdfasdf" + packageName + "  " + getClass().getName());
                        myApplication.checkforInstalled(packageName);
                    } catch (Exception e) {
                        // A failure reading the intent or checking the package is logged, and the
                        // children are still notified.
                        e.printStackTrace();
                    }
                    for (Handler handler : childHandler) {
                        handler.sendMessage(Message.obtain(msg));
                    }
                    // Runs after the children are notified, even if the package check above
                    // failed.
                    ActMain.checkForUpdateCount(MenuBaseActivityBroadcast.this, myApplication);
                    break;
                case DynamicReceiver.MSG_WHAT_APP_REMOVE:

                    for (Handler handler : childHandler) {
                        handler.sendMessage(Message.obtain(msg));
                    }
                    break;
                case DynamicReceiver.MSG_WHAT_UPDATE_FINISH:
                    intent = (Intent) msg.obj;
                    try {
                        // Any exception from a subclass's update is ignored. Child Handlers never
                        // receive this message type.
                        update(intent);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;

            }

        }


    };

    /**
     * No-op by default. Subclasses override it to react to update-finished messages.
     */
    protected void update(Intent i) {
    }

    private DynamicReceiver receiver;
    private boolean registered;
    protected MyApplication myApplication;

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD");
        // The DownloadManager completion action is added here, so this variant also receives those
        // broadcasts through its receiver.
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("com.solnevio.gamecenter.PACKAGE_ADD");
        filter.addAction("com.solnevio.gamecenter.PACKAGE_REMOVE");
        // registered once, on the first resume; onDestroy unregisters it
        if (!registered) {
            registerReceiver(receiver, filter);
            registered = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childHandler = new HashSet<Handler>();
        receiver = new DynamicReceiver(mHanlder);
        myApplication = (MyApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Ignores the exception thrown when the receiver was never registered, for example
            // when the activity is destroyed before its first resume.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public void unRegisterBroadcast(Handler hanlder) {
        // Does nothing if the Handler was never registered.
        if (childHandler.contains(hanlder)) {
            childHandler.remove(hanlder);
        }
    }

    public void registerBroadcast(Handler handler) {
        childHandler.add(handler);
    }

}
