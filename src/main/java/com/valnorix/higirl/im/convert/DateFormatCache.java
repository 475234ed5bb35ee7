/*
 * Keeps one SimpleDateFormat per pattern in a static map and uses those cached formatters to
 * format dates and to check whether two dates fall on the same calendar day in the default time
 * zone.
 */
package com.valnorix.higirl.im.convert;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateFormatCache {
	/**
	 * Keyed by pattern string, and entries are never removed, so each distinct pattern keeps one
	 * formatter for the life of the process.
	 */
	private static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

	public static String format2(Date date,String pattern){
		return getFormat(pattern).format(date);
	}

	/**
	 * A null or empty pattern returns null instead of a formatter.
	 */
	public static SimpleDateFormat getFormat(String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			return null;
		}
		SimpleDateFormat sdf = formatCache.get(pattern);
		if (sdf == null) {
			sdf = new SimpleDateFormat(pattern);
			formatCache.put(pattern, sdf);
		}
		return sdf;
	}

	
	public static boolean isToday(Date date) {
		Date currentDate = new Date();
		return isSameDay(currentDate, date);
	}

	/**
	 * Only the day matters here: two times on the same day at 00:10 and at 23:50 both format to
	 * the same yyyyMMdd string.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		String date1Format = format2(date1,"yyyyMMdd");
		String date2Format = format2(date2,"yyyyMMdd");
		return date1Format.equals(date2Format);
	}
}
