/*
 * Checks TimeUtil's date, duration and relative-time formatting. Each test runs with the default
 * time zone set to Asia/Shanghai, and the zone found before is put back afterwards, so the
 * expected clock times hold on any machine.
 */
package com.cymerex.customteam_yjs.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Time formats of lists, players and count-downs. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    private TimeZone saved;

    @Before
    public void utc() {
        saved = TimeZone.getDefault();
        // Under UTC the instant used in serverSecondsAsDates reads 2023-11-14 22:13, so every date
        // assertion there depends on this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void serverSecondsAsDates() {
        long t = 1700000000L; // 2023-11-15 06:13:20 in Shanghai
        assertEquals("2023-11-15", TimeUtil.timedateS(t));
        assertEquals("2023-11-15 06:13", TimeUtil.timedate(t));
        assertEquals("11-15 06:13", TimeUtil.timedateOne(t));
        assertEquals("2023年11月15日", TimeUtil.timedateTwo(t));
    }

    @Test
    public void durationsAndCountDowns() {
        // generateTime takes milliseconds: 65,000 is 65 s, shown as 01:05 with no hour field,
        // while 3,665,000 is 1 h 1 min 5 s and gains the hour field.
        assertEquals("01:05", TimeUtil.generateTime(65_000));
        assertEquals("01:01:05", TimeUtil.generateTime(3_665_000));
        assertEquals("01:00:00", TimeUtil.formatTimeBySecond(4600 - 1000));
        // 90061 = 86400 + 3600 + 60 + 1 seconds, one of each unit; a negative count is expected to
        // give all zeros.
        assertEquals("1天1时1分1秒", TimeUtil.formatTimeBySecondOne(90061));
        assertEquals("0天0时0分0秒", TimeUtil.formatTimeBySecondOne(-5));
    }

    @Test
    public void relativeTimes() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", TimeUtil.converFromSecondTime(now - 10));
        assertEquals("5分钟前", TimeUtil.converFromSecondTime(now - 300));
        assertEquals("3小时前", TimeUtil.converFromSecondTime(now - 3 * 3600));
        assertEquals("2天前", TimeUtil.converFromSecondTime(now - 2 * 86400));
        // Forty days back, the result is expected to be the plain timedateS date rather than a
        // relative label.
        assertEquals(TimeUtil.timedateS(now - 40 * 86400L), TimeUtil.converFromSecondTime(now - 40 * 86400L));
    }
}
