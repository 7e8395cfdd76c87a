/*
 * Turns raw numbers into short display strings: byte counts with binary units, and counts with
 * Chinese ten-thousand units. It also maps a language code to a display name.
 */
package com.solnevio.gamecenter.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FormatUtils {
	/**
	 * Only the three exact uppercase codes are mapped; any other code keeps the default display
	 * text.
	 */
	public static String getLanguage(String language)
	{
		String languageStr = "火星语";
		if (language.equals("CHINESE"))
		{
			languageStr = "简体中文";
		} else if (language.equals("ENGLISH"))
		{
			languageStr = "英语";
		} else if (language.equals("JAPANESE"))
		{
			languageStr = "日语";
		}
		
		return languageStr;
	}
	
	/**
	 * Sizes up to 1024 come back as the bare number with no unit. Larger ones are divided by the
	 * matching power of 1024 and rounded half-up to two places, so 1536 gives "1.50K". Text that
	 * is not a whole number keeps the fallback value, and sizes of 1024^4 and above get the
	 * too-large text.
	 */
	public static String formatSize(String size_str)
	{
		String size = "未知";
		try
		{
			long l = Long.parseLong(size_str);
			if (l <= 1024)
			{
				size = l + "";
			} else if (l >= 1024 && l < 1024*1024)//KB
			{
				size = new BigDecimal((double)l / 1024).setScale(2, BigDecimal.ROUND_HALF_UP)+"K";
			} else if (l >= 1024*1024&& l < 1024*1024*1024)//MB 
			{
				size = new BigDecimal((double)l / (1024*1024)).setScale(2, BigDecimal.ROUND_HALF_UP)+"M";
			} else if (l >= 1024*1024*1024 && l < 1024L*1024*1024*1024){
				size = new BigDecimal((double) l / (1024*1024*1024)).setScale(2, BigDecimal.ROUND_HALF_UP)+"G";
			} else
			{
				size = "太大";
			}
		} catch (Exception e)
		{
			
		}
		
		return size;
	}
	
	/**
	 * Megabytes keep up to two decimals, but kilobytes use integer division: 1572864 gives
	 * "1.5MB", while 1500 gives "1KB".
	 */
	public static String size(long size){
		String sizeStr = "";
		if (size / (1024 * 1024) > 0) {
			float tmpSize = (float) (size ) / (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			sizeStr = df.format(tmpSize) + "MB";
		} else if (size / (1024) > 0) {
			sizeStr = size / (1024) + "KB";
		} else {
			sizeStr = size + "B";
		}
		return sizeStr;
	}
	
	public static String formatSize(long size)
	{
		return formatSize(size + "");
	}
	
	/**
	 * Counts under 1000 come back exactly as passed in, and 1000 to 9999 as the plain number.
	 * Larger counts are cut down to whole 万 or 亿, so 25000 gives "2万". Any parse failure, null
	 * included, returns "0".
	 */
	public static String formatCount(String count)
	{
		try
		{
			long c = Long.parseLong(count);
			if (c >= 1000)
			{
				if (c >= 1000 && c < 10000)
				{
					count = c+"";
				} else if (c >= 10000 && c < 100000000)
				{
					count = c / 10000 + "万";
				} else if (c >= 100000000)
				{
					count = c / (10000*10000) + "亿";
				} else {
					count = "未知";
				}
			}
		} catch (Exception e)
		{
			count = "0";
		}
		return count;
	}
}
