package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PersianDateUtilsTest {

    @Test
    public void convertsGregorianDatesToTheSolarCalendar() {
        // 1 Farvardin 1403 is 20 March 2024 (a leap Gregorian year); 1 Mehr 1402 is 23 September 2023.
        assertEquals("1403/01/01", PersianDateUtils.formatPersianDate(new GregorianCalendar(2024, 2, 20).getTime()));
        assertEquals("1402/07/01", PersianDateUtils.formatPersianDate(new GregorianCalendar(2023, 8, 23).getTime()));
        assertEquals("1402/10/10", PersianDateUtils.formatPersianDateShort(new GregorianCalendar(2023, 11, 31).getTime()));
    }

    @Test
    public void timeAgoCountsWholeYears() {
        Context context = RuntimeEnvironment.getApplication();
        Date now = new Date();
        Date twoYears = new Date(now.getTime() - 2L * 366 * 24 * 3600 * 1000);
        assertEquals("2 سال پیش", PersianDateUtils.timeAgo(twoYears, context));
    }
}
