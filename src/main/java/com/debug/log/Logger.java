package com.debug.log;

import android.util.Log;

/**
 * The app's logger: static calls that print to logcat through android.util.Log.
 * <p>
 * A call takes either a message alone (logged under {@link #DEFAULT_TAG}) or a tag
 * followed by one or more message parts, which are joined with spaces. When a part
 * is a Throwable its stack trace is printed after the message.
 * Logging can be turned off as a whole with {@link #setEnabled(boolean)}.
 */
public class Logger {

    public static final String DEFAULT_TAG = "Logger";

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    // ---- short names ----

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    // ---- log* names ----

    public static void log(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void logError(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    // ---- level names ----

    public static void debug(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void info(String msg) {
        print(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void error(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    // ---- output ----

    private static void print(int priority, String tag, Object... parts) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable thrown = null;
        if (parts != null) {
            for (int n = 0; n < parts.length; n++) {
                Object part = parts[n];
                if (part instanceof Throwable) {
                    thrown = (Throwable) part;
                }
                if (n > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        if (thrown != null) {
            sb.append('\n').append(Log.getStackTraceString(thrown));
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, sb.toString());
    }
}
