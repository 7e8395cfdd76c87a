/*
 * Turns counts and timestamps into short Chinese display labels. convertCount shortens large
 * numbers with the 万 unit, and convertTimeLable formats the current time. convertTime turns a
 * "yyyy-MM-dd HH:mm:ss" string into a coarse relative age by comparing calendar year and
 * day-of-year with now. Both formatters are shared static instances.
 */
package com.solnevio.gamecenter.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeConverter {

	public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat TIME_FORMATTER_NO_TIME = new SimpleDateFormat("MM月dd日 HH:mm");
	/**
	 * 转换数字：小于9999原样返回，否则以“万”为单位保留两位小数
	 * 例如 1234567 --> 123.46万
	 */
	public static String convertCount(int count) {
		String result = "";
		// The cutoff excludes 9999 itself: 9998 returns "9998", but 9999 gives 0.9999, which
		// formats as "1.00万".
		if (count < 9999) {
			return count + "";
		} else {
			double dcount = (double)count / (double)10000;
			result = new DecimalFormat("#.00").format(dcount) + "万";
			return result;
		}
	}

	public static String convertTimeLable(){
		// A Long is passed, which DateFormat.format accepts as milliseconds.
		return TIME_FORMATTER_NO_TIME.format(System.currentTimeMillis());
	}
	/**
	 * 时间转换
	 * 参数传递 : 2013-07-13 12:00:00
	 * 返回值 :  今天、N天前 或 N年前；无法解析时原样返回
	 */
	public static String convertTime(String time) {
		String convertTime = time;

		Date app = null;
		try {
			// A parse failure leaves app null, so the input string is returned unchanged.
			app = TIME_FORMATTER.parse(time);
		} catch (ParseException e) {
		}
		if (app != null) {
			Calendar appCalendar = new GregorianCalendar();
			appCalendar.setTime(app);
			Calendar currentCalendar = new GregorianCalendar();
			currentCalendar.setTime(new Date());
			int appYear = appCalendar.get(Calendar.YEAR);
			int currentYear = currentCalendar.get(Calendar.YEAR);
			int appDayOfYear = appCalendar.get(Calendar.DAY_OF_YEAR);
			int currentDayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR);

			// Only calendar year and day-of-year are compared, not elapsed time: 2013-12-31 viewed
			// on 2014-01-01 gives "1年前". A later date in the same year gives a negative count such
			// as "-2天前".
			if (appYear == currentYear) {
				int betweentDays = currentDayOfYear - appDayOfYear;
				if (betweentDays == 0){
					convertTime = "今天";
				} else{
					convertTime = betweentDays + "天前";
				}
					
			} else {
				convertTime = (currentYear - appYear)+ "年前";
			}
		}
		return convertTime;
	}

	/**
	 * Prints three sample conversions; the output depends on the current date.
	 */
	public static void main(String[] args) {
		System.out.println(TimeConverter.convertTime("2013-07-13 12:00:00"));
		System.out.println(TimeConverter.convertTime("2012-07-13 12:00:00"));
		System.out.println(TimeConverter.convertTime("2013-07-15 12:00:00"));
	}

}
