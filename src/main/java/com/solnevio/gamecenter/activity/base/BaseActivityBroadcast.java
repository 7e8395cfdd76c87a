/*
 * Relays download and package add/remove broadcasts to any Handlers that other code registers with
 * this activity. onCreate builds the handler set, a DynamicReceiver wrapped around the internal
 * Handler, and the application reference. onResume registers the receiver once for three custom
 * actions, and onDestroy unregisters it. Each message the receiver hands to the internal Handler
 * is copied to every registered child Handler. On a package add, the application is first asked to
 * check that package.
 */
package com.solnevio.gamecenter.activity.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.receiver.DynamicReceiver;

import java.util.HashSet;

public abstract class BaseActivityBroadcast extends BaseActivity {


    /**
     * Filled through registerBroadcast. Being a set, the same Handler registered twice gets one
     * copy of each message. The set is created in onCreate, so register and unregister calls need
     * onCreate to have run first.
     */
    private HashSet<Handler> childHandler;
    public static final int MSG_WHAT_DOWNLOAD = 1000;

    // Forwards receiver messages (download, package added, package removed) to the registered child handlers
    private Handler mHanlder = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DynamicReceiver.MSG_WHAT_DOWNLOAD:
                    Intent downIntent = (Intent) msg.obj;
                    for (Handler handler : childHandler) {
                        // Message.obtain makes a fresh copy for each child, because one Message
                        // object can only sit in one queue at a time.
                        handler.sendMessage(Message.obtain(msg));
                    }

                    break;
                case DynamicReceiver.MSG_WHAT_APP_ADD:
                    // Any failure while reading the intent or checking the package is dropped, so
                    // the children below are still notified.
                    try {
                        Intent appAddIntent = (Intent) msg.obj;
                        String packageName = appAddIntent.getStringExtra("packageName");
                        System.out.println("DynamicReceiver.MSG_WHAT_APP_CHANGED " + packageName);
                        myApplication.checkforInstalled(packageName);
                    } catch (Exception e) {
                    }
                    for (Handler handler : childHandler) {
                        handler.sendMessage(Message.obtain(msg));
                    }
                    break;
                case DynamicReceiver.MSG_WHAT_APP_REMOVE:
                    for (Handler handler : childHandler) {
                        handler.sendMessage(Message.obtain(msg));
                    }
                    break;
                default:
                    break;

            }

        }


    };
    private DynamicReceiver receiver;
    private boolean registered;
    protected MyApplication myApplication;

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD");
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
        // Created here, before the receiver is registered in onResume, so no message can reach the
        // loops while the set is still null.
        childHandler = new HashSet<Handler>();
        receiver = new DynamicReceiver(mHanlder);
        myApplication = (MyApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when the
        // activity is destroyed before its first resume. That exception is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public void unRegisterBroadcast(Handler hanlder) {
        // Removing a Handler that is not in the set does nothing.
        if (childHandler.contains(hanlder)) {
            childHandler.remove(hanlder);
        }
    }

    public void registerBroadcast(Handler handler) {
        childHandler.add(handler);
    }


}
