/*
 * Stands in for the download library's NetworkUtils (com.yyxu.download.utils), which no registry
 * serves: the file name that a download URL is saved under.
 */
package com.yyxu.download.utils;

public class NetworkUtils {
	/** The last path segment, without query or fragment: "http://h/a/b.apk?x=1" gives "b.apk". */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		int cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
