/*
 * Formats the current time with a given pattern in the device's default locale.
 */
package com.brabedor.imobile.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrent(String pattern) {
        // Creating a new SimpleDateFormat per call avoids sharing that non-thread-safe class
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentTime() {
        return getCurrent(FORMAT_DATE_TIME);
    }
}
