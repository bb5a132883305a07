/*
 * Logs events to Facebook App Events through a fresh AppEventsLogger for each call and flushes
 * right after each log. init sets the application id from AnalyzeConfig and initializes the SDK
 * only when that id is non-empty.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

class FacebookTracker {

    public static void trackEvent(String event) {
        AppEventsLogger logger = newLogger();
        if (logger == null) return;

        logger.logEvent(event);
        logger.flush();
    }

    /**
     * A null second argument falls back to the bare event. Otherwise it becomes a bundle key with
     * itself as the value, so ("buy", "gem") logs "buy" with {gem=gem}.
     */
    public static void trackEvent(String event1, String event2) {
        if (event2 == null) {
            trackEvent(event1);
            return;
        }

        AppEventsLogger logger = newLogger();
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(event2, event2);
        logger.logEvent(event1, bundle);
        logger.flush();
    }

    public static void trackEvent(String eventName, Bundle params) {
        AppEventsLogger logger = newLogger();
        if (logger == null) return;

        logger.logEvent(eventName, params);
        logger.flush();
    }

    /** Null until Analytics has its context (the SDK's newLogger takes no null context). */
    private static AppEventsLogger newLogger() {
        return Analytics.getContext() == null ? null : AppEventsLogger.newLogger(Analytics.getContext());
    }

    public static void init(Application ctx) {
        String appId = AnalyzeConfig.getValue(AnalyzePlatform.Facebook, "facebookId");
        // With an empty or missing id, the SDK is left uninitialized here.
        if (!TextUtils.isEmpty(appId)) {
            com.facebook.FacebookSdk.setApplicationId(appId);
            com.facebook.FacebookSdk.sdkInitialize(ctx);
        }
    }
}
