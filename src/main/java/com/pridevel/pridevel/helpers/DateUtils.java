package com.pridevel.pridevel.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the reminders keep them: stored as Date.toString() text, shown as a date and a 24-hour
 * time.
 */
public class DateUtils {

    /**
     * Reads text in the form Date.toString() writes, e.g. "Sat Dec 12 22:13:37 UTC 2026"; returns
     * null when the text is not in that form.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Locale.US makes day and month names parse as English in any device language. A new
            // format is made per call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date in the user's locale, e.g. "Dec 12, 2026". */
    public static String formatDate(Date date) {
        // Uses the default locale and time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** The time of day as zero-padded 24-hour "HH:mm", as the time picker shows it. */
    public static String formatTime(Date date) {
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** The same day at the given hour and minute, on the minute. */
    public static Date setTime(Date date, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared, so two times set to the same minute compare equal.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The same time of day on the given date; month is zero-based, as in Calendar. */
    public static Date setDate(Date date, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Leaves the time of day as it was. An out-of-range day rolls over, e.g. February 30 in a
        // non-leap year gives March 2.
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
