package com.solnevio.gamecenter.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solnevio.gamecenter.config.TelInfo;

/**
 * What a statistics report says about this install: the product code, this app's version code,
 * the channel (manifest meta-data "UMENG_CHANNEL"), the device IMEI and the device model.
 */
public class Bean {
	public String product = "pjGameMarket";
	public int productVersion;
	public String channel_id = "";
	public String IMEI = "unknown";
	public String mode = Build.MODEL + "";

	public Bean(Context context) {
		try {
			TelInfo telInfo = new TelInfo(context);
			IMEI = telInfo.IMEI;
			mode = telInfo.DeviceModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			PackageManager pm = context.getPackageManager();
			productVersion = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				channel_id = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
