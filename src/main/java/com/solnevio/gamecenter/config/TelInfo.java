/*
 * Reads device and subscriber details from TelephonyManager and Build once, in the constructor,
 * and stores them as public strings.
 */
package com.solnevio.gamecenter.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelInfo {

	private TelephonyManager tm;
	public String IMEI;
	public String SDK;// SDK版本号:2.1-update1
	public String DeviceSoftwareVersion;// Software version number, "null" if
										// not available.
	public String DeviceModel;// 设备模型:HTC Magic
	public String IMSI;
	public String NetworkType;

	@SuppressWarnings("static-access")
	public TelInfo(Context context) {
		tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// A missing device id becomes "unknown" here. The fields below use + "", so a null there
		// becomes the text "null".
		if (IMEI == null) {
			IMEI = "unknown";
		}
		SDK = Build.VERSION.SDK;
		DeviceSoftwareVersion = tm.getDeviceSoftwareVersion() + "";
		Build bd = new Build();
		DeviceModel = bd.MODEL + "";
		IMSI = tm.getSubscriberId() + "";
		// The network type constant is stored as its decimal number in text form.
		NetworkType = tm.getNetworkType() + "";
	}
}
