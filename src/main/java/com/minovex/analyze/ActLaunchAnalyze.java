/*
 * Collects three launch inputs that may arrive in any order: the app start, the user launch info
 * and the loaded config. Once all three are present it emits one user status event. Every public
 * entry point is synchronized on the class and ends with sendWhenReady, which sends the merged
 * LaunchData through PbnAnalyze.UserStatus and clears all state for the next launch. reset
 * discards a partly collected launch.
 */
package com.minovex.analyze;

import android.os.Bundle;

import com.minovex.library.base.GsonUtil;

public final class ActLaunchAnalyze {

    /**
     * Filled by the caller; setLaunchInfo copies every field into the pending LaunchData, so later
     * changes to this object are not seen.
     */
    public static class LaunchInfo {
        int retentionDay;
        String premiumUser;
        String userTag;
        String mediaSource;
        String userCountry;
        String extraKey;
        String extraValue;
        String imageGroupNum;
        String bid;

        int countFinishColoring;
        int hints;
    }

    /**
     * Shared between setLaunchInfo and setLoadConfig; whichever runs first creates it, so neither
     * overwrites the other's fields.
     */
    private static LaunchData pendingLaunch;
    private static boolean infoSet;
    private static boolean configSet;
    private static boolean appStarted;

    /**
     * This calls sendWhenReady. If it arrives last, the event is sent right away.
     */
    public static synchronized void markAppStarted() {
        appStarted = true;
        sendWhenReady();
    }

    public static synchronized void reset() {
        pendingLaunch = null;
        configSet = false;
        infoSet = false;
        appStarted = false;
    }

    /**
     * data must be non-null. Calling again before the event is sent replaces the info fields but
     * keeps loadConfig.
     */
    public static synchronized void setLaunchInfo(LaunchInfo data) {
        if (pendingLaunch == null) {
            pendingLaunch = new LaunchData();
        }

        pendingLaunch.retentionDay = data.retentionDay;
        pendingLaunch.countFinishColoring = data.countFinishColoring;
        pendingLaunch.premiumUser = data.premiumUser;
        pendingLaunch.userTag = data.userTag;
        pendingLaunch.mediaSource = data.mediaSource;
        pendingLaunch.userCountry = data.userCountry;
        pendingLaunch.extraKey = data.extraKey;
        pendingLaunch.extraValue = data.extraValue;
        pendingLaunch.imageGroupNum = data.imageGroupNum;
        pendingLaunch.bid = data.bid;
        pendingLaunch.hints = data.hints;
        infoSet = true;

        sendWhenReady();
    }

    public static synchronized void setLoadConfig(String config) {
        if (pendingLaunch == null) {
            pendingLaunch = new LaunchData();
        }

        pendingLaunch.loadConfig = config;

        configSet = true;

        sendWhenReady();
    }

    /**
     * Not synchronized itself; it is private and called only from the synchronized methods above.
     * Example: setLoadConfig, then markAppStarted, then setLaunchInfo sends on the third call, and
     * each earlier call just returns.
     */
    private static void sendWhenReady() {
        if (appStarted && pendingLaunch != null && configSet && infoSet) {
            Bundle bundle  = pendingLaunch.toBundle();
            com.debug.log.Logger.info("ActLaunchAnl", GsonUtil.toJson(pendingLaunch));
            PbnAnalyze.UserStatus.logStatusBundle(bundle);

            // Clearing all four pieces means the next launch must supply all three inputs again.
            pendingLaunch = null;
            configSet = false;
            infoSet = false;
            appStarted = false;
        }
    }


    private static class LaunchData {
        int retentionDay;
        String premiumUser;
        String userTag;
        String mediaSource;
        String userCountry;
        String loadConfig;
        String bid;
        String extraKey;
        String extraValue;
        String imageGroupNum;

        int countFinishColoring;
        int hints;

        /**
         * Numeric fields are always written, e.g. hints 0 becomes "0", while null string fields
         * are skipped. A non-null extraKey is written with its value, or with an empty string when
         * the value is null; that case also sets extraValue in place.
         */
        Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("retention_day", String.valueOf(retentionDay));
            if (userTag != null) {
                bundle.putString("user_tag", userTag);
            }
            bundle.putString("count_finish_coloring", String.valueOf(countFinishColoring));

            if (userCountry != null) {
                bundle.putString("user_country", userCountry);
            }
            if (premiumUser != null) {
                bundle.putString("premium_user", premiumUser);
            }
            if (mediaSource != null) {
                bundle.putString("media_source", mediaSource);
            }
            if (bid != null) {
                bundle.putString("bid", bid);
            }
            if (loadConfig != null) {
                bundle.putString("load_config", loadConfig);
            }
            if (imageGroupNum != null) {
                bundle.putString("imageGroupNum", imageGroupNum);
            }
            if (extraKey != null) {
                if (extraValue == null) {
                    extraValue = "";
                }
                bundle.putString(extraKey, extraValue);
            }
            bundle.putString("hints", String.valueOf(hints));

            return bundle;
        }
    }
}
