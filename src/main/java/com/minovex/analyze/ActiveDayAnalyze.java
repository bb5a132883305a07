/*
 * Sends one-time engagement analytics, gated by counters kept through PrefUtils. Each report
 * method reads a "send state" key and returns early once its last milestone has been logged.
 * Otherwise it logs through PbnAnalyze.ActiveTags and writes the milestone back so it is not
 * logged again. reportDayN logs fixed day milestones, reportActiveDays follows a run of
 * consecutive calendar days, and reportFinishedPics logs finished-picture thresholds.
 */
package com.minovex.analyze;

import android.app.Activity;

import java.util.Calendar;

import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.PrefUtils;

public class ActiveDayAnalyze {

    /**
     * Ascending order; reportDayN stops early by comparing against the last entry as the largest,
     * and its loop bound of 3 matches this length.
     */
    private static final int[] dayMilestones = {7, 15, 28};

    public static void reportDayN(Activity activity) {
        // Holds the last milestone logged, or 0 before any.
        int sendState = PrefUtils.getInt("day_n_active_send_state", 0);
        if (sendState >= dayMilestones[2]) {
            return;
        }
        int dayCount = ActiveDays.getCurrentDay();
        for (int i = 0; i < 3; i++) {
            // The day must equal a milestone exactly, so a milestone day with no call is skipped
            // for good. For example, with state 7 a call on day 16 logs nothing, but a call on day
            // 28 still logs 28 because 7 < 28.
            if (sendState < dayMilestones[i] && dayCount == dayMilestones[i]) {
                PbnAnalyze.ActiveTags.logDayActive(activity, dayCount);
                PrefUtils.putInt("day_n_active_send_state", dayCount);
                break;
            }
        }
    }

    /**
     * 注意这里是记录连续 7 天，而不是一共 7 天
     */
    public static void reportActiveDays(Activity activity) {
        // Stays -1 until the seven-day event is sent and is 7 afterwards, so any positive value
        // ends all tracking.
        int sendState = PrefUtils.getInt("active_day_send_state", -1);
        if (sendState > 0) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        long mark = PrefUtils.getLong("recent_open_timestamp", 0);
        // First tracked open: stores the time and starts the run at one day.
        if (mark == 0) {
            PrefUtils.putLong("recent_open_timestamp", timestamp);
            PrefUtils.putInt("active_day_continuous_count", 1);
            return;
        }
        // Both times are cut to local midnight, so the difference counts calendar days rather than
        // 24-hour spans.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(timestamp);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        Calendar recent = Calendar.getInstance();
        recent.setTimeInMillis(mark);
        recent.set(Calendar.SECOND, 0);
        recent.set(Calendar.MINUTE, 0);
        recent.set(Calendar.MILLISECOND, 0);
        recent.set(Calendar.HOUR_OF_DAY, 0);
        int diffDays = DateUtil.daysBetween(recent, today);
        if (diffDays == 0) {
            PrefUtils.putLong("recent_open_timestamp", timestamp);
            return; // 同一天，忽略
        }
        // A negative difference (the stored time is later than now) restarts the run at one day.
        if (diffDays < 0) {
            PrefUtils.putLong("recent_open_timestamp", timestamp);
            PrefUtils.putInt("active_day_continuous_count", 1);
            return;
        }
        // A gap of more than one day breaks the run, and today becomes its first day.
        if (diffDays > 1) {
            PrefUtils.putLong("recent_open_timestamp", timestamp);
            PrefUtils.putInt("active_day_continuous_count", 1);
            return;
        }

        // Holds the number of days in the current run. The first open sets 1 and each next-day
        // open adds one up to 6; the open on the seventh consecutive day finds 6 and logs 7.
        int count = PrefUtils.getInt("active_day_continuous_count", 0);
        if (count == 6) {
            PbnAnalyze.ActiveTags.logActiveDays(activity, 7);
            PrefUtils.putInt("active_day_send_state", 7);
        } else {
            PrefUtils.putLong("recent_open_timestamp", timestamp);
            PrefUtils.putInt("active_day_continuous_count", count + 1);
        }
    }

    public static void reportFinishedPics(int finishedPics, Activity activity) {
        int sendState = PrefUtils.getInt("finish_pics_send_state", 0);
        if (sendState >= 20) {
            return;
        }
        // This is checked before the 10 threshold, so a user who is already at 20 logs only 20 and
        // the 10 event is never sent.
        if (finishedPics >= 20) {
            PbnAnalyze.ActiveTags.logFinishPics(activity, 20);
            PrefUtils.putInt("finish_pics_send_state", 20);
            return;
        }

        if (sendState >= 10) {
            return;
        }
        // For example, with state 0 and 12 pictures it logs 10 and stores 10; a later call with 21
        // logs 20.
        if (finishedPics >= 10) {
            PbnAnalyze.ActiveTags.logFinishPics(activity, 10);
            PrefUtils.putInt("finish_pics_send_state", 10);
            return;
        }

    }

}
