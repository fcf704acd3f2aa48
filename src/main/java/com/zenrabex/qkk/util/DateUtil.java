/*
 * Formats a timestamp against the current local time in falling buckets: today, yesterday, the
 * days before that by weekday name, this calendar year, then the full date. Every bucket boundary
 * is measured back from midnight at the start of today.
 */
package com.zenrabex.qkk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天列表风格的时间显示
 */
public class DateUtil {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 今天: HH:mm; 昨天: 昨天 HH:mm; 本周: 星期X HH:mm; 今年: M月d日 HH:mm; 更早: yyyy年M月d日 HH:mm
     */
    public static String wxFormatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Date date = time.getTime();
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        // A clone of now with the time fields zeroed gives today's midnight, and now itself stays
        // intact for the year check.
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        // Future times also land here and show only HH:mm.
        if (millis >= dayStart) {
            return hm;
        }
        if (millis >= dayStart - 24L * 3600 * 1000) {
            return "昨天 " + hm;
        }
        // With today starting at D, times from D minus 6 days up to D minus 1 day, i.e. two to six
        // days ago, show their weekday.
        if (millis >= dayStart - 6L * 24 * 3600 * 1000) {
            // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes WEEK starting at Sunday.
            return WEEK[time.get(Calendar.DAY_OF_WEEK) - 1] + " " + hm;
        }
        // The calendar years are compared, so older dates within the same year show month and day
        // without the year.
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
    }
}
