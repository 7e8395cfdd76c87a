/*
 * Small string helpers for dates, human-readable file sizes and download URL checks.
 */
package com.solnevio.gamecenter.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class MyStringUtils {

	/**
	 * Formats epoch milliseconds as year-month-day in the default time zone.
	 */
	public static String formatDate(long date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

    /**
     * The unit comes from the log base 1024: 1536 gives digitGroups 1 and "1.5 K", while zero or
     * negative sizes return "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "K", "M", "G", "T" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    
    public static boolean isUrl(String url)
    {
    	return url.length() == 0 ? false :(url.startsWith("http://") &&(url.endsWith(".apk") || url.endsWith(".zpk") || url.endsWith(".zip")));
    }
}
