/*
 * Checks the day comparison, header labels and "24 hours ago" helpers of `DateUtils`, plus
 * `MediaUtils.formatDuration`, using exact instants built in the default time zone.
 */
package com.devlomi.fireapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * `clear()` zeroes seconds, milliseconds and every unset field, so the instant is exact.
     * `month` is zero-based, which is why the `Calendar` constants are used.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void sameDayComparesCalendarDaysNotDistance() {
        // 00:01 and 23:59 of one date are the same day, while 23:59 and the next 00:01, two
        // minutes apart, are not. The same date a year apart is not either.
        assertTrue(DateUtils.isSameDay(at(2024, Calendar.MARCH, 5, 0, 1), at(2024, Calendar.MARCH, 5, 23, 59)));
        assertFalse(DateUtils.isSameDay(at(2024, Calendar.MARCH, 5, 23, 59), at(2024, Calendar.MARCH, 6, 0, 1)));
        assertFalse(DateUtils.isSameDay(at(2023, Calendar.MARCH, 5, 12, 0), at(2024, Calendar.MARCH, 5, 12, 0)));
    }

    @Test
    public void headerDateNamesTodayAndYesterdayElseTheDate() {
        Calendar today = Calendar.getInstance();
        // Sets today to 00:05, keeping the current seconds, so ten minutes earlier is 23:55 on the
        // previous day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        long startOfToday = today.getTimeInMillis();
        assertEquals("Today", DateUtils.getHeaderDate(startOfToday));
        assertEquals("Yesterday", DateUtils.getHeaderDate(startOfToday - 10 * 60 * 1000));

        String older = DateUtils.getHeaderDate(at(2020, Calendar.JANUARY, 15, 9, 0));
        assertNotEquals("Yesterday", older);
        // An older date is expected to show its year and day of month; its exact format is not
        // fixed.
        assertTrue(older, older.contains("2020") && older.contains("15"));
    }

    @Test
    public void timeBefore24HoursIsADayAgo() {
        // Both sides read the clock separately, so a one-second tolerance absorbs the gap between
        // the calls.
        long expected = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        assertTrue(Math.abs(DateUtils.getTimeBefore24Hours() - expected) < 1000);
    }

    @Test
    public void formatDurationPadsMinutesAndSecondsAndAddsHours() {
        assertEquals("00:00", MediaUtils.formatDuration(0));
        // 65,900 ms is 65 whole seconds, with the fraction dropped, giving "01:05". 3,725,000 ms
        // is 1 h 2 min 5 s, and the hours appear unpadded.
        assertEquals("01:05", MediaUtils.formatDuration(65_900));
        assertEquals("1:02:05", MediaUtils.formatDuration(3_725_000));
    }
}
