/*
 * Formats timestamps for lists as relative Chinese phrases under 30 days and as yyyy-MM-dd beyond
 * that; seconds-based inputs are multiplied up to milliseconds first.
 */
package com.zenrabex.qkk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 列表上的时间显示
 */
public class MyDateTimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @param seconds 秒级时间戳
     */
    public static String translateDate(long seconds) {
        return translateMills(seconds * 1000L);
    }

    /**
     * 刚刚 / N分钟前 / N小时前 / N天前, 30天以上显示日期
     *
     * @param mills 毫秒级时间戳
     */
    public static String translateMills(long mills) {
        // A future timestamp gives a negative diff and shows 刚刚; a diff of 90 minutes is 5,400,000
        // ms, which divides by HOUR to 1, giving 1小时前.
        long diff = System.currentTimeMillis() - mills;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // A new formatter per call means none is shared between threads; the date uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(mills));
    }

    /**
     * @param seconds 秒级时间戳, 显示为yyyy-MM-dd
     */
    public static String simpleData(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
