/*
 * DateFormat subclass that chooses a pattern on each call by comparing the date with the current
 * time, formats the date with a China-locale SimpleDateFormat, then places that text into the
 * stored template.
 */
package com.cymerex.customteam_yjs.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：刷新头"上次更新"的动态时间格式。格式串中的 %s 按时间远近替换为
 * "HH:mm"（今天）、"M-d HH:mm"（今年）或 "yyyy-M-d HH:mm"，例如 "更新于 %s"。
 */
public class DynamicTimeFormat extends DateFormat {

    private final String mFormat;

    public DynamicTimeFormat(String format) {
        mFormat = format;
        // Fills the inherited calendar and numberFormat fields, which DateFormat leaves to
        // subclasses; format itself builds fresh calendars on each call.
        calendar = Calendar.getInstance();
        numberFormat = java.text.NumberFormat.getInstance();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // Year is compared before day-of-year, so the same day number in a different year still
        // gets the full pattern.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-M-d HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "M-d HH:mm";
        } else {
            pattern = "HH:mm";
        }
        String time = new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        // Without a %s placeholder the time is appended to the template; e.g. "更新于 %s" at 09:05
        // today yields "更新于 09:05".
        return toAppendTo.append(mFormat.contains("%s") ? String.format(mFormat, time) : mFormat + time);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        return null;
    }
}
