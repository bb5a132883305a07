/*
 * Sets the first-touch fields of a LaunchInfo, but only on the first launch of a calendar day. The
 * previous launch time is kept in "main_last_open_timestamp" and overwritten on every call. A
 * second call on the same day therefore returns without touching launchInfo.
 */
package com.minovex.analyze;

import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.PrefUtils;

import java.util.Calendar;

public class FirstTouchAnalyzer {

    public static void applyFirstTouch(boolean fromNotification, DeeplinkData deeplinkData, ActLaunchAnalyze.LaunchInfo launchInfo) {
        long currentTime = System.currentTimeMillis();
        long lastOpenTs = PrefUtils.getLong("main_last_open_timestamp", 0L);
        boolean isOpenToday = false;
        // 0 means no earlier launch was saved, which counts as a new day.
        if (lastOpenTs != 0) {
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTimeInMillis(currentTime);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(lastOpenTs);
            isOpenToday = DateUtil.isSameDay(lastCalendar, todayCalendar);
        }

        // Written before the early return, so every launch moves the marker forward.
        PrefUtils.putLong("main_last_open_timestamp", currentTime);

        if (isOpenToday) {
            return;
        }

        // A notification launch takes precedence over deeplink data. No deeplink, or an unknown
        // type, leaves extraKey and extraValue unset. The bonus branch stores the bonus id but
        // logs the deeplink id, while the hints branch logs the hints id it stored.
        if (fromNotification) {
            launchInfo.extraKey = "first_touch_notify";
            launchInfo.extraValue = null;
        } else if (deeplinkData != null) {
            if ("coloring".equals(deeplinkData.type)) {
                launchInfo.extraKey = "first_touch_pic_deeplink";
                launchInfo.extraValue = deeplinkData.getId();
            } else if ("bonus".equals(deeplinkData.type)) {
                launchInfo.extraKey = "first_touch_deeplink";
                launchInfo.extraValue = deeplinkData.getBonusId();
                PbnAnalyze.UserStatus.logFirstTouchDeeplink(deeplinkData.getId());
            } else if ("hints".equals(deeplinkData.type)) {
                launchInfo.extraKey = "first_touch_bonushint";
                launchInfo.extraValue = deeplinkData.getHintsId();
                PbnAnalyze.UserStatus.logFirstTouchBonusHint(launchInfo.extraValue);
            }
        }
    }
}
