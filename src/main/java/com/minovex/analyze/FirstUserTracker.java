/*
 * Measures how long a new user takes to finish a first picture and logs it once. The first-user
 * flag is persisted in preferences and cached in a static field, and while it is false every
 * method returns early. startTimer and pauseTimer add up active time in a UsageTimer. report logs
 * the total with the paint count, then clears the timer and the flag so that nothing is reported
 * again.
 */
package com.minovex.analyze;

import com.minovex.library.base.PrefUtils;

/**
 * 跟踪新用户的数据
 */
public class FirstUserTracker {
    private static UsageTimer usageTimer;
    private static final String KEY = "anl_nuser_first_lib_anl";
    /**
     * Null until the flag is first read or set, so "not loaded yet" can be told apart from false.
     */
    private static Boolean isFirstUser;

    /**
     * @param is false 表示已经游戏过了，不用记录
     */
    public static void setFirstUser(boolean is) {
        PrefUtils.putBoolean(KEY, is);
        isFirstUser = is;
    }

    private static boolean isNotFirstUser() {
        if (isFirstUser == null) {
            // Defaults to false, so tracking happens only after setFirstUser(true) has stored
            // true.
            isFirstUser = PrefUtils.getBoolean(KEY, false);
            return !isFirstUser;
        }
        return !isFirstUser;
    }

    public static void startTimer() {
        if (isNotFirstUser()) {
            return;
        }
        if (usageTimer == null) {
            usageTimer = new UsageTimer();
        }
        // start is ignored while the timer is already running, so repeated calls do not restart
        // the current segment.
        usageTimer.start();
    }

    public static void pauseTimer() {
        if (isNotFirstUser()) {
            return;
        }
        if (usageTimer == null) {
            return;
        }
        usageTimer.stop();
    }

    public static void report(int paintNum) {
        if (isNotFirstUser()) {
            return;
        }
        if (usageTimer == null) {
            return;
        }
        // Includes the running segment if the timer was not paused; for example, 40 s accumulated
        // plus 5 s running reports 45000 ms.
        long time = usageTimer.elapsed();
        PbnAnalyze.FirstColor.logFirstColorFinish(paintNum, time);
        usageTimer = null;
        setFirstUser(false);
    }

    private static class UsageTimer {

        /**
         * 0 means not running; otherwise it holds the wall-clock time at which the current segment
         * began.
         */
        private long startTime = 0;
        private long accumulated = 0;

        void start() {
            // ignore if already started
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }

        void stop() {
            // ignore if already stopped
            if (startTime == 0) {
                return;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            accumulated += elapsed;
            startTime = 0;
        }

        long elapsed() {
            if (startTime == 0) {
                return accumulated;
            }
            return System.currentTimeMillis() - startTime + accumulated;
        }
    }

}
