/*
 * Resolves layout, id and drawable names at run time within the host app's package; getIdentifier
 * returns 0 when no resource has that name.
 */
package com.solnevio.sdk.utils;

import android.content.Context;

/** SDK 的资源随游戏一起打包，按名称查找 */
public class ResourceUtils {
	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
