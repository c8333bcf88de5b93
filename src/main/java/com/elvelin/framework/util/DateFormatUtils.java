/*
 * Formats and truncates millisecond timestamps with SimpleDateFormat, using Locale.CHINA and the
 * device's default time zone. Each formatter is created per call, and every method catches
 * exceptions and returns null or 0 instead of throwing.
 */
package com.elvelin.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String formatCurrentDateTime() {
        String time = null;
        SimpleDateFormat format = null;
        Date date = null;
        try {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            date = new Date();
            time = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * A null or invalid pattern makes the SimpleDateFormat constructor throw, which is caught and
     * yields null.
     */
    public static String formatDate(String pattern, long time) {
        String str = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            Date date = new Date(time);
            str = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Truncates to local midnight by formatting only the date and parsing it back, so a time at
     * 15:30 local becomes 00:00 of the same day; returns 0 if that fails.
     */
    public static long getStartOfDay(long time) {
        long startTime = 0L;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = new Date(time);
            String str = format.format(date);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date2 = format2.parse(str);

            startTime = date2.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startTime;
    }

    /**
     * HH gives 24-hour time, so 3:05 pm prints as 15:05.
     */
    public static String formatTime(long time) {
        String str = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            Date date = new Date(time);
            str = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
