package com.minovex.common.analyze;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-platform settings the trackers read when they are initialised, e.g. the AppsFlyer
 * "deviceId" or the Facebook "facebookId". Values are set by the app before Analytics.init.
 */
public final class AnalyzeConfig {

    private static final Map<AnalyzePlatform, Map<String, String>> properties = new HashMap<>();

    private AnalyzeConfig() {
    }

    public static synchronized void setProperty(AnalyzePlatform platform, String key, String value) {
        Map<String, String> map = properties.get(platform);
        if (map == null) {
            map = new HashMap<>();
            properties.put(platform, map);
        }
        map.put(key, value);
    }

    /**
     * Returns null when the platform has no such key.
     */
    public static synchronized String getValue(AnalyzePlatform platform, String key) {
        Map<String, String> map = properties.get(platform);
        return map == null ? null : map.get(key);
    }

    public static final class AppsFlyer {

        private AppsFlyer() {
        }

        /**
         * The listener receives the conversion and attribution results of the AppsFlyer SDK.
         */
        public static void setCallback(AppsflyerListener listener) {
            AppsflyerTracker.setListener(listener);
        }
    }
}
