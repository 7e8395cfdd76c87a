/*
 * Wraps one private SharedPreferences file with static typed getters, a put that writes by the
 * value's runtime type, and a key remover, and each of them reopens the file by name on every
 * call. It also keeps a five-hour window: setInitInstalled stamps the current time and
 * isInitInstalled compares the clock against that stamp. The remaining constants are key names
 * meant to be used with these helpers.
 */
package com.solnevio.gamecenter.controller.sharePrefrence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Info {
	/**
	 * Name of the preferences file; every method here opens this same file in private mode, so all
	 * keys share one store.
	 */
	public final static String SHARE_NAME = "cn.solnevio.gamecenter.SharePreference";

	public final static String KEY_AUTO_INSATLL = "cn.solnevio.gamecenter.SharePreference.KEY_AUTO_INSATLL";	
	public final static String SHARE_KEY_INIT_INSTALLED = "cn.solnevio.gamecenter.SharePreference.SHARE_KEY_INIT_INSTALLED";
	public final static String SHARE_KEY_INIT_INSTALLED_EXPIRED = "cn.solnevio.gamecenter.SharePreference.SHARE_KEY_INIT_INSTALLED_EXPIRED";

	public static boolean isInitInstalled(Context context) {
		long last_time = getLong(context,
				Info.SHARE_KEY_INIT_INSTALLED_EXPIRED);
		// A stamp that was never set reads as 0, so the difference is the whole epoch time and the
		// result is false; a stamp set one hour ago gives 3,600,000 < 18,000,000, which is true.
		return System.currentTimeMillis() - last_time < SHARE_KEY_INIT_INSTALLED_EXPIRED_TIME;
	}

	/**
	 * Five hours in milliseconds: 3,600,000 × 5 = 18,000,000, which is small enough that the int
	 * product does not overflow before it is widened to long.
	 */
	public static final long SHARE_KEY_INIT_INSTALLED_EXPIRED_TIME = 3600000 * 5;

	public static void setInitInstalled(Context context, Boolean b) {
		// Records only the current time under the expiry key, which is the value isInitInstalled
		// measures against.
		putObject(context, SHARE_KEY_INIT_INSTALLED_EXPIRED, System.currentTimeMillis());
	}
	
	
	/**
	 * Only String, Boolean, Integer, Long and Float values are written; any other type, or null,
	 * matches no branch and the commit then saves nothing new.
	 */
	public static void putObject(Context context , String name ,Object value){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		Editor edit=info.edit();
		//判断修饰符
		if(value instanceof String ){		
			edit.putString(name, value.toString());	
		}else if(value instanceof Boolean){
			edit.putBoolean(name, (Boolean) value);		
		}else if(value instanceof Integer){
			edit.putInt(name, (Integer)value);
		}else if(value instanceof Long){
			edit.putLong(name, (Long)value);
		}else if(value instanceof Float){
			edit.putFloat(name, (Float)value);
		}
		// commit writes synchronously, and its boolean success result is discarded.
		edit.commit();
	}

	public static void clearKey(Context context , String name){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		info.edit().remove(name).commit();
	}
	public static String getString(Context context ,String name){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as "unknown" rather than null; the getters below default to false, 0
		// and 0L instead.
		return info.getString(name, "unknown");
	}
	public static boolean getBoolean(Context context ,String name){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return info.getBoolean(name, false);
	}
	public static int getInt(Context context ,String name){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return info.getInt(name, 0);
	}
	public static long getLong(Context context ,String name){
		SharedPreferences   info=context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return info.getLong(name, 0L);
	}

	public static final String INFO_HAS_CREAT_SHOTCUT = "has_creat_shotcut";
	
	public static final String KEY_IS_FIRST = "key_is_first";
	public static final String KEY_CLOSE_NOTIFY = "key_close_notify";
	public static final String KEY_NET_NOTIFY = "key_net_notify";
	public static final String KEY_OPEN_ROOT = "key_open_root";
	public static final String KEY_UPDATE_ID = "update_id";
	public static final String KEY_UPDATE_COUNT = "update_count";
	
	
	public static final String KEY_UNAME = "username";
	public static final String KEY_UPWD = "password";
	public static final String KEY_PJUUID = "pjuuid";
	public static final String KEY_UID = "uid";
	public static final String KEY_ICON = "icon";
	
}
