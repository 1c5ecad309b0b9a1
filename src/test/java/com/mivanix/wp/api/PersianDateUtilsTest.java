package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PersianDateUtilsTest {

    @Test
    public void convertsGregorianDatesToTheSolarCalendar() {
        // 1 Farvardin 1403 is 20 March 2024 (a leap Gregorian year); 1 Mehr 1402 is 23 September 2023.
        assertEquals("1403/01/01", PersianDateUtils.formatPersianDate(new GregorianCalendar(2024, 2, 20).getTime()));
        // GregorianCalendar months count from 0, so 8 is the ninth month.
        assertEquals("1402/07/01", PersianDateUtils.formatPersianDate(new GregorianCalendar(2023, 8, 23).getTime()));
        assertEquals("1402/10/10", PersianDateUtils.formatPersianDateShort(new GregorianCalendar(2023, 11, 31).getTime()));
    }

    @Test
    public void timeAgoCountsWholeYears() {
        Context context = RuntimeEnvironment.getApplication();
        Date now = new Date();
        // Using 366-day years keeps the gap at or above two full years whatever leap days lie
        // between, so the count cannot drop to 1.
        Date twoYears = new Date(now.getTime() - 2L * 366 * 24 * 3600 * 1000);
        assertEquals("2 سال پیش", PersianDateUtils.timeAgo(twoYears, context));
    }

    @Test
    public void timeAgoCountsHoursEarlierTheSameDay() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // a zone where it is now 23:30, so every hour back is still today, mornings and afternoons
        int offset = (int) Math.floorMod(23 * 60 + 30 - now / 60000 % 1440, 1440L);
        TimeZone zone = TimeZone.getDefault();
        // Offsets above 720 are taken as negative, so 810 becomes -630 minutes (UTC-10:30), where
        // it is then 23:30 of the previous day.
        TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "late evening"));
        try {
            // From 23:30 local time, 1 to 23 hours back covers 22:30 down to 00:30, all on the
            // same day.
            for (int h = 1; h < 24; h++)
                assertEquals(h + " ساعت پیش", PersianDateUtils.timeAgo(new Date(now - h * 3600000L), context));
        } finally {
            // The default zone applies to the whole process, so it is restored for later tests.
            TimeZone.setDefault(zone);
        }
    }
}
