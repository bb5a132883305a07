/*
 * Wraps FirebaseAnalytics. init initializes FirebaseApp and keeps the instance in a static field,
 * and every method checks that field, so calls made before init are skipped without error. String
 * and long parameters become a one-entry Bundle keyed by param1.
 */
package com.minovex.common.analyze;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseTracker {

    /**
     * Null until init runs.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context ctx) {
        FirebaseApp.initializeApp(ctx);
        analytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void setUserProperty(String key, String value) {
        if (analytics != null) {
            analytics.setUserProperty(key, value);
        }
    }

    public static void trackEvent(String event) {
        if (analytics != null) {
            analytics.logEvent(event, null);
        }
    }

    public static void trackEvent(String event, String param1, String param2) {
        Bundle params = buildBundle(event, param1, param2);
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    public static void trackEvent(String event, String param1, long param2) {
        Bundle params = buildBundle(event, param1, param2);
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    public static void trackEvent(String eventName, Bundle params) {
        // A null bundle is dropped here, whereas the string and long overloads always build their
        // own.
        if (analytics != null && params != null) {
            analytics.logEvent(eventName, params);
        }
    }

    // 检查结果未被使用，始终视为有效
    private static boolean isValidParam(String event, String param1) {
        final String PARAM_PATTERN = "^\\d+?.*$";
        if (param1 != null) param1.matches(PARAM_PATTERN);
        return true;
    }

    private static Bundle buildBundle(String event, String param1, String param2) {
        // isValidParam returns true for every input, so this return is never taken and a Bundle is
        // always built.
        if (!isValidParam(event, param1)) return null;
        Bundle params = new Bundle();

        // An empty or null param2 is stored as the literal string "null". For example, ("score",
        // "") gives {score="null"}.
        param2 = TextUtils.isEmpty(param2) ? "null" : param2;

        params.putString(param1, param2);
        return params;
    }

    private static Bundle buildBundle(String event, String param1, long param2) {
        if (!isValidParam(event, param1)) return null;
        Bundle params = new Bundle();

        // Stored as a long, so the full value is kept.
        params.putLong(param1, param2);
        return params;
    }

}
