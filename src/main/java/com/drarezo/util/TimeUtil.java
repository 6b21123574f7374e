/*
 * Formats epoch milliseconds as year-month-day and 24-hour time in the default time zone.
 */
package com.drarezo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。
 */
public class TimeUtil {

    public static String formatDateToYMDHMS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
