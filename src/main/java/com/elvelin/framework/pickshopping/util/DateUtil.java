package com.elvelin.framework.pickshopping.util;

import com.elvelin.framework.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the shop screens compare them: "yyyy-MM-dd HH:mm:ss" text turned into milliseconds.
 */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String now() {
		return CommonUtils.formatDateTime(System.currentTimeMillis());
	}

	public static String currentDateTime() {
		return now();
	}

	public static String currentTime() {
		return now();
	}

	public static String getCurrentDate() {
		return now();
	}

	/** "yyyy-MM-dd HH:mm:ss" (or just "yyyy-MM-dd") as milliseconds; 0 when it can't be read. */
	public static long toMillis(String date) {
		if (date == null) {
			return 0;
		}
		String pattern = date.trim().length() > 10 ? PATTERN : "yyyy-MM-dd";
		try {
			Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
			return d.getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A server date "/Date(ms)/" as "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(String serverDate) {
		return CommonUtils.formatDate(serverDate);
	}
}
