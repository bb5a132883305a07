package com.minovex.data.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.minovex.library.base.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's record of its first-open day (day 0) and of the days it was used.
 *
 * <p>Day 0 is the local calendar day of the first open. The current day is the number of calendar
 * days from day 0 to today in the default time zone, so it advances at local midnight, not after
 * 24 hours of use. Two day records are kept: launch days (any start of the app process, from
 * {@link #recordLaunch}) and active days (the user reached the app's UI, from
 * {@link #recordActive}). Each counts a calendar day at most once.
 *
 * <p>Everything is kept in the "active_days" SharedPreferences file of the application context.
 * Without any context (a plain JVM test) the values live in memory for the process.
 */
public class ActiveDays {

    private static final String PREF_NAME = "active_days";

    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_INSTALL_VERSION = "install_version";
    private static final String KEY_OLDER_USER = "older_user";
    private static final String KEY_LAUNCH_DAYS = "launch_days";
    private static final String KEY_LAST_LAUNCH_DAY = "last_launch_day";
    private static final String KEY_ACTIVE_DAYS = "active_days";
    private static final String KEY_LAST_ACTIVE_DAY = "last_active_day";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String TIME_PATTERN = "yyyyMMddHHmmss";

    /**
     * Used only while no context is available.
     */
    private static final Map<String, Object> memoryStore = new HashMap<>();

    private static Handler mainHandler;

    /**
     * Receives the result of {@link #register}. time is the current time in milliseconds;
     * success is false when the device clock reads earlier than day 0, so the time cannot be
     * trusted for counting days.
     */
    public interface DayCallback {
        void onResult(boolean success, long time);
    }

    private ActiveDays() {
    }

    // ---- day index ----

    /**
     * Days since the first-open day: 0 on that day, 1 on the next calendar day, and so on. A
     * clock set back before day 0 reads 0.
     */
    public static int getCurrentDay() {
        int day = daysBetween(getStartTime(), System.currentTimeMillis());
        return Math.max(day, 0);
    }

    /**
     * Milliseconds of local midnight at the start of day 0. Day n starts roughly at
     * getStartTime() + n * 86,400,000 ms.
     */
    public static synchronized long getStartTime() {
        ensureStarted();
        return getLong(KEY_START_TIME, 0L);
    }

    /**
     * Today's local date as a number yyyyMMdd, e.g. 20240307. Later dates give larger numbers.
     */
    public static int getToday() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.YEAR) * 10000
                + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The current local time, in seconds when seconds is true, otherwise in milliseconds.
     */
    public static long getTimestamp(boolean seconds) {
        long now = System.currentTimeMillis();
        return seconds ? now / 1000 : now;
    }

    // ---- launches and active days ----

    /**
     * True while the current launch is the app's very first open: no launch has been recorded
     * yet and the user did not come from a version older than this record. It turns false once
     * {@link #recordLaunch} has run.
     */
    public static synchronized boolean isFirstOpenToday() {
        ensureStarted();
        return !getBoolean(KEY_OLDER_USER, false) && getInt(KEY_LAST_LAUNCH_DAY, -1) < 0;
    }

    /**
     * Number of calendar days before today on which the app was launched. 0 means today is the
     * first day the app is used.
     */
    public static synchronized int getOpenDays() {
        ensureStarted();
        return countBeforeToday(KEY_LAUNCH_DAYS, KEY_LAST_LAUNCH_DAY);
    }

    /**
     * Records that the app process started today. Repeated calls on the same day count once.
     */
    public static synchronized void recordLaunch() {
        ensureStarted();
        recordDay(KEY_LAUNCH_DAYS, KEY_LAST_LAUNCH_DAY);
    }

    /**
     * Records today as a day on which the user was active. Repeated calls on the same day count
     * once.
     */
    public static synchronized void recordActive() {
        ensureStarted();
        recordDay(KEY_ACTIVE_DAYS, KEY_LAST_ACTIVE_DAY);
    }

    /**
     * Number of distinct calendar days on which the user was active. With includeToday the
     * current day counts as well, recorded or not; without it only earlier days count.
     */
    public static synchronized int getCount(boolean includeToday) {
        ensureStarted();
        int before = countBeforeToday(KEY_ACTIVE_DAYS, KEY_LAST_ACTIVE_DAY);
        return includeToday ? before + 1 : before;
    }

    // ---- install ----

    /**
     * Version name the app had on its first open, or "" for a user whose install predates this
     * record.
     */
    public static synchronized String getInstallVersion() {
        ensureStarted();
        String version = getString(KEY_INSTALL_VERSION, "");
        return version == null ? "" : version;
    }

    /**
     * True for a user who installed the app before this record existed, found on the first
     * record by the package having been updated since its install.
     */
    public static synchronized boolean isOlderUser() {
        ensureStarted();
        return getBoolean(KEY_OLDER_USER, false);
    }

    // ---- time text ----

    /**
     * Local time as 14 characters "yyyyMMddHHmmss", e.g. "20240307153005". A time of 0 means now.
     */
    public static String format(long time) {
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        return newFormat().format(new Date(time));
    }

    /**
     * Reads a "yyyyMMddHHmmss" local time written by {@link #format}. Returns seconds when
     * seconds is true, otherwise milliseconds, and 0 for null or unreadable text.
     */
    public static long parse(String text, boolean seconds) {
        if (text == null || text.length() != TIME_PATTERN.length()) {
            return 0;
        }
        try {
            SimpleDateFormat format = newFormat();
            format.setLenient(false);
            Date date = format.parse(text);
            if (date == null) {
                return 0;
            }
            long time = date.getTime();
            return seconds ? time / 1000 : time;
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---- callback ----

    /**
     * Delivers the current time to callback once, later on the main thread (or at once when no
     * main looper is available). A null callback is ignored.
     */
    public static void register(final DayCallback callback) {
        if (callback == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                boolean success = now >= getStartTime();
                callback.onResult(success, now);
            }
        };
        Handler handler = getMainHandler();
        if (handler == null || !handler.post(deliver)) {
            deliver.run();
        }
    }

    // ---- internals ----

    /**
     * Calendar days from the day containing fromMillis to the day containing toMillis, in the
     * default time zone. A daylight-saving hour does not change the count.
     */
    static int daysBetween(long fromMillis, long toMillis) {
        long fromDay = startOfDay(fromMillis);
        long toDay = startOfDay(toMillis);
        return (int) Math.round((toDay - fromDay) / (double) DAY_MILLIS);
    }

    private static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    /**
     * Writes day 0 on the first call. A package updated since its install means the app was in
     * use before this record: day 0 is then the install day, the install version is unknown and
     * the launch and active records start with one earlier day.
     */
    private static void ensureStarted() {
        if (getLong(KEY_START_TIME, 0L) > 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long start = startOfDay(now);
        String version = "";
        boolean older = false;
        PackageInfo info = getPackageInfo();
        if (info != null) {
            version = info.versionName == null ? "" : info.versionName;
            if (info.firstInstallTime > 0 && info.lastUpdateTime > info.firstInstallTime
                    && info.firstInstallTime < now) {
                older = true;
                start = startOfDay(info.firstInstallTime);
            }
        }
        putLong(KEY_START_TIME, start);
        putBoolean(KEY_OLDER_USER, older);
        if (older) {
            putString(KEY_INSTALL_VERSION, "");
            if (daysBetween(start, now) > 0) {
                putInt(KEY_LAUNCH_DAYS, 1);
                putInt(KEY_ACTIVE_DAYS, 1);
            }
        } else {
            putString(KEY_INSTALL_VERSION, version);
        }
    }

    private static int todayIndex() {
        return daysBetween(getLong(KEY_START_TIME, 0L), System.currentTimeMillis());
    }

    private static void recordDay(String countKey, String lastDayKey) {
        int today = todayIndex();
        if (getInt(lastDayKey, -1) == today) {
            return;
        }
        putInt(countKey, getInt(countKey, 0) + 1);
        putInt(lastDayKey, today);
    }

    private static int countBeforeToday(String countKey, String lastDayKey) {
        int count = getInt(countKey, 0);
        if (count > 0 && getInt(lastDayKey, -1) == todayIndex()) {
            count--;
        }
        return count;
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            try {
                Looper looper = Looper.getMainLooper();
                if (looper != null) {
                    mainHandler = new Handler(looper);
                }
            } catch (RuntimeException e) {
                // no Android runtime
            }
        }
        return mainHandler;
    }

    private static Context getContext() {
        return AppContext.get();
    }

    private static PackageInfo getPackageInfo() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static long getLong(String key, long defValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        Object value = memoryStore.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    private static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        } else {
            memoryStore.put(key, value);
        }
    }

    private static int getInt(String key, int defValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        }
        Object value = memoryStore.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    private static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        } else {
            memoryStore.put(key, value);
        }
    }

    private static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        Object value = memoryStore.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        } else {
            memoryStore.put(key, value);
        }
    }

    private static String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        Object value = memoryStore.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        } else {
            memoryStore.put(key, value);
        }
    }
}
