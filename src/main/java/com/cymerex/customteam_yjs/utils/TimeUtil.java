/*
 * Turns second-based server timestamps and millisecond player positions into display text. Second
 * values are multiplied by 1000 before formatting, and every date is formatted by a new
 * SimpleDateFormat in Locale.CHINA and the device's default time zone, so no formatter instance is
 * shared between calls.
 */
package com.cymerex.customteam_yjs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：时间工具。服务器时间为秒级时间戳；播放器时间为毫秒。
 */
public class TimeUtil {

    /** 当前秒级时间戳 */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** 当前时间，用于文件名：yyyyMMddHHmmss */
    public static String getCurrentTime() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /** 秒 → yyyy-MM-dd HH:mm */
    public static String timedate(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000);
    }

    /** 秒 → MM-dd HH:mm */
    public static String timedateOne(long seconds) {
        return format("MM-dd HH:mm", seconds * 1000);
    }

    /** 秒 → yyyy年MM月dd日 */
    public static String timedateTwo(long seconds) {
        return format("yyyy年MM月dd日", seconds * 1000);
    }

    /** 秒 → yyyy-MM-dd */
    public static String timedateS(long seconds) {
        return format("yyyy-MM-dd", seconds * 1000);
    }

    /** 毫秒 → mm:ss，满一小时为 HH:mm:ss */
    public static String generateTime(long millis) {
        // Hours are not wrapped to a day: 3,725,000 ms is 3725 s, giving "01:02:05", while 65,000
        // ms has no hour and gives "01:05".
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** 秒数 → HH:mm:ss（直播时长） */
    public static String formatTimeBySecond(long seconds) {
        if (seconds < 0)
            seconds = 0;
        // Hours keep counting past 24, so 90000 s gives "25:00:00"; negative input shows as all
        // zeros.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** 秒数 → X天X时X分X秒（倒计时） */
    public static String formatTimeBySecondOne(long seconds) {
        if (seconds < 0)
            seconds = 0;
        // Days take the whole quotient and the other parts wrap, so 90061 s gives 1天1时1分1秒.
        return (seconds / 86400) + "天" + (seconds / 3600) % 24 + "时" + (seconds / 60) % 60 + "分" + seconds % 60 + "秒";
    }

    /** 秒 → 刚刚 / N分钟前 / N小时前 / N天前 / yyyy-MM-dd */
    public static String converFromSecondTime(long seconds) {
        // A timestamp in the future gives a negative diff and so "刚刚"; a diff of 7200 gives
        // "2小时前", and from 30 days (2,592,000 s) on only the date is shown.
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60)
            return "刚刚";
        if (diff < 3600)
            return diff / 60 + "分钟前";
        if (diff < 86400)
            return diff / 3600 + "小时前";
        if (diff < 86400 * 30)
            return diff / 86400 + "天前";
        return timedateS(seconds);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
