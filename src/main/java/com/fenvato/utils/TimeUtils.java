/*
 * Formats millisecond times with three shared SimpleDateFormat instances and turns the age of a
 * Date into a Chinese relative phrase. Formatting through a shared instance happens only inside
 * static synchronized methods, so callers take turns on the class lock. This matters because a
 * SimpleDateFormat keeps mutable state between calls.
 */
package com.fenvato.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text: full time, date only, and "how long ago".
 */
public class TimeUtils {

    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /** The given time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static synchronized String getTime(long millis) {
        return MINUTE_FORMAT.format(new Date(millis));
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static synchronized String getCurrentTimeInString(SimpleDateFormat format) {
        return format.format(new Date(getCurrentTimeInLong()));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTimeInString() {
        return getCurrentTimeInString(DEFAULT_DATE_FORMAT);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDateInString() {
        return getCurrentTimeInString(DATE_FORMAT_DATE);
    }

    /** How long ago the date was: 刚刚, N分钟前, N小时前, 昨天, N天前, N个月前, N年前. */
    public static String RelativeDateFormat(Date date) {
        // A date in the future gives a negative delta, so it falls into the first case and returns
        // 刚刚.
        long delta = getCurrentTimeInLong() - date.getTime();
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            // Each bucket rounds down: 90 minutes is 5,400,000 ms, which is past ONE_HOUR, and
            // 5,400,000 / 3,600,000 = 1, giving 1小时前.
            return delta / ONE_HOUR + "小时前";
        }
        if (delta < 2 * ONE_DAY) {
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < 365 * ONE_DAY) {
            // Months are fixed 30-day spans: 45 days gives 45 / 30 = 1个月前, and 364 days gives
            // 12个月前.
            return delta / (30 * ONE_DAY) + "个月前";
        }
        return delta / (365 * ONE_DAY) + "年前";
    }
}
