/*
 * Unlike TextUtils.isEmpty, a string of only spaces counts as empty here.
 */
package com.solnevio.sdk.utils;

public class StringUtils {
	/** null 或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
