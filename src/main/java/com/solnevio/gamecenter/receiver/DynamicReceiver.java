/*
 * Bridges broadcasts to a Handler. Each recognised action becomes a Message whose what code names
 * the event and whose obj is the received Intent, so the handling runs on the Handler's thread.
 * The Handler is given at construction and must not be null.
 */
package com.solnevio.gamecenter.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class DynamicReceiver extends BroadcastReceiver {
    private Handler mHandler;
    
    public static final int MSG_WHAT_DOWNLOAD = 1000;
    public static final int MSG_WHAT_APP_ADD = MSG_WHAT_DOWNLOAD+1;
    public static final int MSG_WHAT_APP_REMOVE = MSG_WHAT_DOWNLOAD+2;
    
    public static final int MSG_WHAT_UPDATE_FINISH = 2001;
    
    public DynamicReceiver(Handler handler) {
        super();
        this.mHandler=handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        try {
            action = intent.getAction();
        } catch (Exception e) {}
        // A null action, or one that could not be read, is ignored. The checks are separate ifs,
        // but the action strings all differ, so at most one matches.
        if(action!=null) {
            if (action.equals("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD")) {
                Message msg = mHandler.obtainMessage(MSG_WHAT_DOWNLOAD,intent);
                mHandler.sendMessage(msg);
            }
            // The system DownloadManager completion broadcast is reported with the update-finish
            // code 2001, not with a code from the 1000 range.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Message msg = mHandler.obtainMessage(MSG_WHAT_UPDATE_FINISH,intent);
                mHandler.sendMessage(msg);
            }
            if (action.equals(ApkListener.PACKAGE_ADD)) {
                Message msg = mHandler.obtainMessage(MSG_WHAT_APP_ADD,intent);
                mHandler.sendMessage(msg);
            }
            if (action.equals(ApkListener.PACKAGE_REMOVE)) {
                Message msg = mHandler.obtainMessage(MSG_WHAT_APP_REMOVE,intent);
                mHandler.sendMessage(msg);
            }
        }
    }
}
