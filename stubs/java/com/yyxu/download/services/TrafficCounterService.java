/*
 * Stands in for the download library's TrafficCounterService (com.yyxu.download.services), which
 * no registry serves: while it runs, it counts the bytes this app has moved over the network
 * since it started, and logs the total when it stops.
 */
package com.yyxu.download.services;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

public class TrafficCounterService extends Service {
	private long mStartRx = -1;
	private long mStartTx = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mStartRx < 0) {
			mStartRx = TrafficStats.getUidRxBytes(Process.myUid());
			mStartTx = TrafficStats.getUidTxBytes(Process.myUid());
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mStartRx >= 0 && mStartRx != TrafficStats.UNSUPPORTED) {
			long rx = TrafficStats.getUidRxBytes(Process.myUid()) - mStartRx;
			long tx = TrafficStats.getUidTxBytes(Process.myUid()) - mStartTx;
			Log.i("TrafficCounterService", "received " + rx + " B, sent " + tx + " B");
		}
		super.onDestroy();
	}
}
