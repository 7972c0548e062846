/*
 * Formats and parses date strings using the pattern constants below, with a new SimpleDateFormat
 * built on each call in the default time zone and locale. Parsing returns -1 for empty or
 * unparsable text, and formatting returns an empty string for millisecond values that are not
 * positive. compareDate and getWeekDate build on these two helpers, and getWeekDate also appends a
 * localized weekday name.
 */
package com.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.galnevan.framework.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
	public static final String DATE_FORMAT_HM = "HH:mm";
	public static final String DATE_FORMAT_YMD = "yyyy-MM-dd";
	public static final String DATE_FORMAT_YM = "yyyy-MM";
	public static final String DATE_FORMAT_YMDHM = "yyyy-MM-dd-HH:mm";
	public static final String DATE_FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_YMDH = "yyyy-MM-dd-HH";
	public static final String DATE_FORMAT_YMDHMS_OTHER = "yyyy/MM/dd HH:mm:ss";
	
	/**
	 * 将当前时间解析为固定格式的时间字符串
	 * */
	public static String getDateByFormat(String dateFromat) {
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
		// being shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFromat);
		Date curDate = new Date();
		return formatter.format(curDate);
	}
	
	/**
	 * 通过时间格式，将其时间解析为时间戳数据，失败时返回-1
	 */
	public static long parseTimeByFormat(String data,String format) {
		// The value stays -1 when data is empty or the parse throws.
		long time = -1L;
		if (!TextUtils.isEmpty(data)) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			try {
				// Parsing is lenient by default, so a month of 13 rolls into the next year, and
				// text after a matched prefix is ignored.
				Date curDate = formatter.parse(data);
				time = curDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * 通过规定的格式，从时间戳截取时间，得到相对应格式的时间数据
	 * */
	public static String millis2Calendar(long milliseconds,String format){
		// Zero and negative values return an empty string, so the epoch and earlier instants are
		// never formatted.
		if (milliseconds > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(milliseconds);
			try{
				return formatter.format(c.getTime());
			}catch(Exception e){
				
			}
		} 
		return "";
	}
	
	/**
	 * 比较时间先后
	 */
	public static int compareDate(String formerDate,String secondDate,String format) {
		long former = parseTimeByFormat(formerDate,format);
		long old = parseTimeByFormat(secondDate,format);
		// A date that fails to parse counts as -1. For example, an empty formerDate compared with
		// "2020-01-01" gives a negative difference and returns -1.
		long differ = former - old;
		if (differ > 0) {
			return 1;
		} else if (differ < 0) {
			return -1;
		} else {
			return 0;
		}
	}
	/**
	 * 将时间戳转成时间格式，并解析星期
	 * @param milliseconds
	 * @param format
	 * @return String
	 */
	public static String getWeekDate(Context context,long milliseconds,String format){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the cases in
		// getWeekStr.
		return millis2Calendar(milliseconds,format)+" 星期"+getWeekStr(context, c.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * 通过星期几的数字代替换成实际文字
	 * @param index
	 */
	private static String getWeekStr(Context context,int index){
		String weekStr = "";
		// With a null context the weekday name is empty, so the result ends with the weekday
		// prefix alone.
		if (context != null) {
			switch (index) {
			case 1:
				weekStr = context.getString(R.string.calendar_sunday);
				break;
			case 2:
				weekStr = context.getString(R.string.calendar_monday);
				break;
			case 3:
				weekStr = context.getString(R.string.calendar_tuesday);
				break;
			case 4:
				weekStr = context.getString(R.string.calendar_wednesday);
				break;
			case 5:
				weekStr = context.getString(R.string.calendar_thursday);
				break;
			case 6:
				weekStr = context.getString(R.string.calendar_friday);
				break;
			case 7:
				weekStr = context.getString(R.string.calendar_saturday);
				break;
			default:
				break;
			}
		}
		return weekStr;
	}
}
