package com.news.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone.
 */
public class DateUtil {

    /**
     * Formats the current time, for example "yyyy-MM-dd HH:mm" gives "2013-09-01 08:30".
     */
    public static String transformDate(String pattern) {
        return transformDate(pattern, System.currentTimeMillis());
    }

    /**
     * Formats a time given in milliseconds.
     */
    public static String transformDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
