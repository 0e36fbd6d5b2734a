/*
 * Formats dates with a fresh SimpleDateFormat per call, fixed to Locale.US so output does not
 * follow the device locale.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具
 */
public class DateUtil {

    public static String getTimeFormat(Date date, String pattern) {
        // A new formatter each call avoids sharing SimpleDateFormat, which is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * 紧凑日期，如20240101
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }
}
