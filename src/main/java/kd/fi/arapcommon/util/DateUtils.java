package kd.fi.arapcommon.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic used across the module.
 */
public class DateUtils {

    /**
     * The first day of the month before the date's month, at midnight.
     */
    public static Date getLastMonthDate(Date date) {
        // Uses the default time zone, so "midnight" and "month" follow that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar clamps the day when the month is shorter, for example the 31st of March to the
        // end of February. Day 1 is set afterwards, so the result is always the 1st.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The last day of the date's month, at the date's time of day.
     */
    public static Date getMaxMonthDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The actual maximum follows the month and year, for example 29 for February in a leap
        // year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * The date n days later, at the same time of day.
     */
    public static Date getNextDay(Date date, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries the change across month and year ends. A negative n goes back.
        cal.add(Calendar.DAY_OF_MONTH, n);
        return cal.getTime();
    }

    /**
     * The date n days earlier, at the same time of day.
     */
    public static Date getLastDay(Date date, int n) {
        return getNextDay(date, -n);
    }

    /**
     * The date's day at midnight. Both forms of the flag give the plain date; the flag is the callers' choice of
     * form (true where a stored business date is read or written, false where a filter bound is built).
     */
    public static Date getDataFormat(Date date, boolean dateOnly) {
        return truncateDate(date);
    }

    /**
     * The date's day at midnight (00:00:00.000).
     */
    public static Date truncateDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Whole days from the first date to the second: positive when the second is later. Times of day count, so
     * a difference of less than 24 hours gives 0.
     */
    public static int getDiffDays(Date from, Date to) {
        // Integer division truncates toward zero: 36 hours gives 1, and −36 hours gives −1. A
        // 23-hour day at a daylight-saving change gives 0.
        return (int) ((to.getTime() - from.getTime()) / (24L * 3600 * 1000));
    }

    /**
     * Days from the first date's day to the second date's day, the times of day left out: positive when the
     * second is later.
     */
    public static int getDiffDaysIgnoreTime(Date from, Date to) {
        // Rounded, so a day shortened or lengthened by a daylight-saving change still counts as one.
        return (int) Math.round((truncateDate(to).getTime() - truncateDate(from).getTime()) / (24d * 3600 * 1000));
    }
}
