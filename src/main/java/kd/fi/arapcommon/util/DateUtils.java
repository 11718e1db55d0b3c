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
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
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
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * The date n days later, at the same time of day.
     */
    public static Date getNextDay(Date date, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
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
     * The date's day at midnight (the time part dropped); null stays null. Callers pass true for the
     * date-only form and false for the date-time form; both name the day's start.
     */
    public static Date getDataFormat(Date date, boolean dateOnly) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The whole days from the first date to the second: positive when the second is later, negative when it is
     * earlier (the time of day counts, part days are dropped).
     */
    public static int getDiffDays(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
    }
}
