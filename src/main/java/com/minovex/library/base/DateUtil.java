package com.minovex.library.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. All of them work in the device's default time zone.
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Today as "yyyy-MM-dd", e.g. "2020-03-07".
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Formats a countdown as "HH:mm:ss", e.g. 3725 gives "01:02:05". Hours are not wrapped at 24,
     * and negative input counts as 0.
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Millis of local midnight at the start of the day that contains timeMillis.
     */
    public static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar days from start to end: 0 on the same day, 1 for the next day, negative when end
     * is earlier. Times of day are ignored, and a daylight-saving hour does not change the count.
     */
    public static int daysBetween(Calendar start, Calendar end) {
        long startDay = startOfDay(start.getTimeInMillis());
        long endDay = startOfDay(end.getTimeInMillis());
        return (int) Math.round((endDay - startDay) / (double) DAY_MILLIS);
    }

    /**
     * True when both fall on the same calendar day (same era, year and day of year).
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
