/*
 * Converts Gregorian dates by day-of-year arithmetic into the Solar Hijri layout, with six 31-day
 * months followed by 30-day months, and renders dates as text. The inner PersianDate does the
 * conversion in its constructor. The static methods create one through a throwaway outer instance
 * and read its year, month and day fields. timeAgo compares two converted dates and the clock
 * times to choose a phrase from string resources.
 */
package com.mivanix.wp.api;

import android.content.Context;

import com.mivanix.wp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PersianDateUtils {

    public static String formatPersianDate(Date inputDate) {
        // A fixed locale keeps the zero-padded digits independent of the device locale; output
        // looks like 1402/01/05.
        Locale locale = new Locale("en_US");
        PersianDateUtils.PersianDate persianDate = (new PersianDateUtils()).new PersianDate(inputDate);
        return String.valueOf(persianDate.year) + "/"
                + String.format(locale, "%02d", persianDate.month) + "/"
                + String.format(locale, "%02d", persianDate.day);
    }

    public static String formatPersianDateShort(Date inputDate) {
        Locale locale = new Locale("en_US");
        PersianDateUtils.PersianDate persianDate = (new PersianDateUtils()).new PersianDate(inputDate);
        return String.valueOf(persianDate.year) + "/"
                + String.format(locale, "%02d", persianDate.month) + "/"
                + String.format(locale, "%02d", persianDate.day);
    }

    /**
     * Day, month and year stay Gregorian; only the weekday and month names come from the two
     * tables. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekDay - 1 picks from the
     * seven weekday entries starting at Sunday. For example, Tuesday 21 March 2023 yields the
     * third weekday entry, "21/", the third month entry and "/2023".
     */
    public static String formatPersianFullDate(Date gDate) {
        String gregorianMonth[] = {"\u0698\u0627\u0646\u0648\u06cc\u0647", "\u0641\u0648\u0631\u06cc\u0647",
                "\u0645\u0627\u0631\u0633", "\u0622\u0648\u0631\u06cc\u0644", "\u0645\u0650\u06cc",
                "\u0698\u0648\u0626\u0646", "\u062c\u0648\u0644\u0627\u06cc", "\u0622\u06af\u0648\u0633\u062a",
                "\u0633\u067e\u062a\u0627\u0645\u0628\u0631", "\u0627\u06a9\u062a\u0628\u0631",
                "\u0646\u0648\u0627\u0645\u0628\u0631", "\u062f\u0633\u0627\u0645\u0628\u0631"};
        String ShamsiWeek[] = {"\u064a\u06a9\u0634\u0646\u0628\u0647", "\u062f\u0648\u0634\u0646\u0628\u0647",
                "\u0633\u0647 \u0634\u0646\u0628\u0647", "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",
                "\u067e\u0646\u062c \u0634\u0646\u0628\u0647", "\u062c\u0645\u0639\u0647", "\u0634\u0646\u0628\u0647"};
        int gYear, gMonth, gDay;
        Calendar c = Calendar.getInstance();
        c.setTime(gDate);
        gYear = c.get(Calendar.YEAR);
        gMonth = c.get(Calendar.MONTH) + 1;
        gDay = c.get(Calendar.DAY_OF_MONTH);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        return ShamsiWeek[weekDay - 1] + " " + gDay + "/"
                + gregorianMonth[gMonth - 1] + "/" + gYear;
    }

    /**
     * Elapsed time is approximated. The calendar differences between the two converted dates are
     * folded into days at 365 per year and 30 per month, then split again. Minutes come from the
     * difference in minutes since midnight, and the largest nonzero unit picks the phrase.
     */
    public static String timeAgo(Date inputDate, Context context) {
        Date t = new Date(inputDate.getTime());
        int day, hour, minute;
        PersianDateUtils.PersianDate created = (new PersianDateUtils()).new PersianDate(inputDate);
        PersianDateUtils.PersianDate today = (new PersianDateUtils()).new PersianDate(new Date());

        TimeZone timeZone = TimeZone.getTimeZone("US/Central");
        Calendar currentCallendar = new GregorianCalendar(timeZone);
        Date currentDate = new Date();
        currentCallendar.setTime(currentDate);

        Calendar createCallendar = new GregorianCalendar(timeZone);
        createCallendar.setTime(t);

        int year = (today.year - created.year);
        int month = (today.month - created.month);
        day = (today.day - created.day);
        // Example: created 1402/01/10 and today 1402/03/05 give month 2 and day -5, so day = 60 -
        // 5 = 55. Then year is 0, month is 55 / 30 = 1 and day is 55 % 31 = 24, and "1" plus
        // month_ago is returned.
        day = (year * 365) + (month * 30) + day;
        year = day / 365;
        month = (month * 30) > 6 ? day / 30 : day / 31;
        day = month > 6 ? day % 30 : day % 31;
        // For example, 14:10 now and 12:05 at creation give 125 minutes, which is split below into
        // hour 2 and minute 5.
        hour = currentCallendar.getTime().getHours() * 60 + currentCallendar.getTime().getMinutes()
                - (createCallendar.get(Calendar.AM_PM) == 0 ? (createCallendar.getTime().getHours() * 60 + createCallendar.getTime().getMinutes()) :
                createCallendar.get(Calendar.AM_PM) == 1 ? createCallendar.getTime().getHours() * 60 + createCallendar.getTime().getMinutes() : 0);
        minute = hour % 60;
        hour = hour / 60;
        if (year > 0)
            return year + " " + context.getString(R.string.year_ago);
        else if (year == 0 && month > 0)
            return month + " " + context.getString(R.string.month_ago);
        else if (year == 0 && month == 0 && day > 0) {
            // weeks is day / 7 in integer arithmetic. 14 days give "2" with week_ago, while 0
            // weeks (under 7 days) or 4 weeks (28 to 30 days) fall through to the plain day count.
            int weeks = Math.round((day / 7));
            if (weeks == 1)
                return weeks + " " + context.getString(R.string.week_ago);
            else if (weeks == 2)
                return weeks + " " + context.getString(R.string.week_ago);
            else if (weeks == 3)
                return weeks + " " + context.getString(R.string.week_ago);
            else
                return day + " " + context.getString(R.string.day_ago);
        } else if (year == 0 && month == 0 && day == 0 && hour > 0)
            return hour + " " + context.getString(R.string.hour_ago);
        else if (year == 0 && month == 0 && day == 0 && hour == 0 && minute > 0) {
            // Minutes 26 to 34 are reported as half_hour_ago instead of a number.
            if ((35 > minute && minute > 25))
                return context.getString(R.string.half_hour_ago);
            else
                return minute + " " + context.getString(R.string.minute_ago);
        } else if (year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0)
            return context.getString(R.string.now_ago);
        else
            return "";
    }

    public class PersianDate {
        int year;
        int month;
        int day;

        public PersianDate(Date gregorianD) {

            convertFromGregorian(gregorianD);
        }

        /**
         * Reads the Gregorian fields through the deprecated Date getters, which use the default
         * time zone, and turns them into a day of the year with the cumulative tables. That count
         * is split at the new-year threshold: later days are counted into the new year's months,
         * and earlier ones are shifted into the last three months of the previous year.
         */
        public void convertFromGregorian(Date currentDate) {
            int year, month, day;
            year = currentDate.getYear() + 1900;
            month = currentDate.getMonth() + 1;
            day = currentDate.getDate();
            int dayofweek = currentDate.getDay();

            int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] gdm2 = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

            // Example: 21 March 2023 is day 59 + 21 = 80, one past the threshold of 79, so month
            // 1, day 1, year 2023 - 621 = 1402.
            if (year % 4 != 0) {
                int daysBefore = gdm[month - 1] + day;
                if (daysBefore > 79) {
                    daysBefore = daysBefore - 79;
                    if (daysBefore <= 186) {
                        // A count that lands exactly on a month end needs this branch. 31 gives
                        // month 1 day 31 rather than month 2 day 0, and 186 gives month 6 day 31.
                        if (daysBefore % 31 != 0) {
                            this.month = 1 + (daysBefore / 31);
                            this.day = daysBefore % 31;
                        } else {
                            this.month = daysBefore / 31;
                            this.day = 31;
                        }
                        this.year = year - 621;
                    } else {
                        daysBefore -= 186;
                        if (daysBefore % 30 != 0) {
                            this.month = 7 + (daysBefore / 30);
                            this.day = daysBefore % 30;
                        } else {
                            this.month = 6 + (daysBefore / 30);
                            this.day = 30;
                        }
                        this.year = year - 621;
                    }
                } else {
                    // Earlier dates fall in months 10 to 12 of the previous year. The offset is 11
                    // in the year right after a leap year (after 1996) and 10 otherwise. Example:
                    // 1 January 2023 gives 1 + 10 = 11, so month 10, day 11, year 1401; 1 January
                    // 2021 gives 12.
                    int daysToAdd = (year > 1996) && (year % 4 == 1) ? 11 : 10;
                    daysBefore += daysToAdd;
                    if (daysBefore % 30 != 0) {
                        this.month = 10 + (daysBefore / 30);
                        this.day = daysBefore % 30;
                    } else {
                        this.month = 9 + (daysBefore / 30);
                        this.day = 30;
                    }
                    this.year = year - 622;
                }
            } else {
                int daysBefore = gdm2[month - 1] + day;
                // In leap years the threshold is 80 before 1996 and 79 from then on.
                int validDay = year < 1996 ? 80 : 79;
                if (daysBefore > validDay) {
                    daysBefore = daysBefore - validDay;
                    if (daysBefore <= 186) {
                        if (daysBefore % 31 != 0) {
                            this.month = 1 + (daysBefore / 31);
                            this.day = daysBefore % 31;
                        } else {
                            this.month = daysBefore / 31;
                            this.day = 31;
                        }
                        this.year = year - 621;
                    } else {
                        daysBefore -= 186;
                        if (daysBefore % 30 != 0) {
                            this.month = 7 + (daysBefore / 30);
                            this.day = daysBefore % 30;
                        } else {
                            this.month = 6 + (daysBefore / 30);
                            this.day = 30;
                        }
                        this.year = year - 621;
                    }
                } else {
                    daysBefore += 10;
                    if (daysBefore % 30 != 0) {
                        this.month = 10 + (daysBefore / 30);
                        this.day = daysBefore % 30;
                    } else {
                        this.month = 9 + (daysBefore / 30);
                        this.day = 30;
                    }
                    this.year = year - 622;
                }
            }
        }
    }

}
