/*
 * Static helpers that depend on the activity PJSDK.login stored. They build request parameters and
 * their MD5 sign, show toasts, keep per-user tokens and a most-recent-first list of user names in
 * the pj_user preferences, and convert dp to pixels.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnevio.sdk.PJSDK;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
	private static final String KEY_USER_NAMES = "user_names";

	/** 公共参数，以 & 结尾，后面接 sign */
	public static String getPublicParams() {
		// Requires PJSDK.login to have run, since it reads the package name from the stored
		// activity.
		return "package=" + PJSDK.getContext().getPackageName() + "&sdkVersion=4&time="
				+ System.currentTimeMillis() + "&";
	}

	/** url 中 ? 之后的参数串的 MD5 */
	public static String getSignByParams(String url) {
		// With no ?, indexOf gives -1 and the whole string is hashed; for a?x=1 only x=1 is
		// hashed.
		String params = url.substring(url.indexOf('?') + 1);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(params.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, giving 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void showToast(String msg) {
		if (PJSDK.getContext() != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(PJSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getTokenByUserName(String userName) {
		// Each user's token lives under the key token_ followed by the user name.
		return prefs().getString("token_" + userName, "");
	}

	public static void saveUserToken(String userName, String token) {
		prefs().edit().putString("token_" + userName, token).commit();
	}

	/** 登录过的用户名，最近登录的在前 */
	public static List<String> getUserNameList() {
		List<String> names = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY_USER_NAMES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getString(i));
			}
		} catch (JSONException e) {
			Logger.e("Utils", "bad user list");
		}
		return names;
	}

	/** 把用户名移到列表最前 */
	public static void updateUserNameList(String userName) {
		List<String> names = getUserNameList();
		// Removing first keeps each name once: [b, a] becomes [a, b] after updating a.
		names.remove(userName);
		names.add(0, userName);
		prefs().edit().putString(KEY_USER_NAMES, new JSONArray(names).toString()).commit();
	}

	public static int dip2px(Context context, float dp) {
		// Rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5, so 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static SharedPreferences prefs() {
		// Shared by tokens and the name list; PJSDK.getContext() must be set.
		return PJSDK.getContext().getSharedPreferences("pj_user", Context.MODE_PRIVATE);
	}
}
