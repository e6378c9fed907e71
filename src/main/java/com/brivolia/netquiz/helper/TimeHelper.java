package com.brivolia.netquiz.helper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Reads "HH:mm" notification times, formats the time spent in the app and finds the start of a
 * week.
 */
public class TimeHelper {

    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0].trim());
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1].trim());
    }

    /**
     * Seconds as hours, minutes and seconds; for example 3725 gives "1:02:05".
     */
    public static String getTimeFormatted(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Monday 00:00 of this week moved by the given number of weeks; -1 gives last week's start.
     */
    public static Calendar getWeekStart(int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        return calendar;
    }
}
