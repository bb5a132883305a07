/*
 * Static entry point for analytics. init stores the Application and asks AnalyzeDispatcher to
 * start each platform that PlatformRegistry reports as enabled. Each event method except
 * trackFirebaseUserProperty checks the enabled flag, logs the call when debug is on, then hands it
 * to AnalyzeDispatcher, which picks the platforms. The stored Application is also the context that
 * the trackers read back through getContext, so init has to run before events reach trackers that
 * need a context. Events sent while tracking is disabled are dropped, not queued.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.debug.log.Logger;

public final class Analytics {

    /**
     * Set by init and returned by getContext. It is null until init runs, so trackers that read it
     * before then see null.
     */
    private static Application application;
    /**
     * Master switch, false by default. The gated methods return before dispatch while it is false,
     * so setEnabled(true) is needed before those events go out.
     */
    private static boolean enabled = false;
    /**
     * When true, each gated call is also written to Logger at error level. It never changes what
     * is dispatched.
     */
    private static boolean debug = false;

    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setDebug(boolean v) {
        debug = v;
    }

    public static Context getContext() {
        return application;
    }

    public static void init(Application ctx) {
        application = ctx;

        AnalyzeDispatcher.initAll(ctx);
    }

    public static void trackEvent(String event) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "firebase:" + event);
        }

        AnalyzeDispatcher.trackEvent(event);
    }

    public static void trackEvent(String event, String param1) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "firebase:" + event + "\t\t" + param1);
        }

        AnalyzeDispatcher.trackEvent(event, param1);
    }

    public static void trackEvent(String event, String param1, String param2) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "firebase:" + event + "\t\t" + param1 + "\t\t" + param2);
        }
        AnalyzeDispatcher.trackEvent(event, param1, param2);
    }

    public static void trackEvent(String event, String param1, long param2) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "firebase:" + event + "\t\t" + param1 + "\t\t" + param2);
        }
        AnalyzeDispatcher.trackEvent(event, param1, param2);
    }

    public static void trackEvents(String eventName, Bundle bundle) {
        if (!enabled) return;
        // A null bundle is dropped before logging, so bundle.toString() in the debug line never
        // sees null.
        if (bundle == null) return;

        if (debug) {
            Logger.e("Analyze", "trackEvents:" + eventName + "\t\t" + bundle.toString());
        }
        AnalyzeDispatcher.trackEvents(eventName, bundle);
    }

    public static void trackFacebook(String event, String param1) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "facebook:" + event + "\t\t" + param1);
        }
        AnalyzeDispatcher.trackFacebook(event, param1);
    }

    public static void trackFacebookEvents(String eventName, Bundle bundle) {
        if (!enabled) return;
        if (bundle == null) return;

        if (debug) {
            // Logs only the bundle's entry count, for example "count = 3", and not its contents.
            Logger.e("Analyze", "trackFacebookEvents:" + eventName + ", count = " + bundle.size());
        }
        AnalyzeDispatcher.trackFacebookEvents(eventName, bundle);
    }

    public static void trackAppsfly(String event, String param1) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "appsfly:" + event + "\t\t" + param1);
        }
        AnalyzeDispatcher.trackAppsfly(event, param1);
    }

    public static void trackRangers(String event, String param1) {
        if (!enabled) return;

        if (debug) {
            Logger.e("Analyze", "appsfly:" + event + "\t\t" + param1);
        }
        AnalyzeDispatcher.trackRangers(event, param1);
    }

    /**
     * This method and onResume/onPause skip the enabled check, so they reach the dispatcher even
     * while tracking is off.
     */
    public static void trackFirebaseUserProperty(String key, String value) {
        AnalyzeDispatcher.trackFirebaseUserProperty(key, value);
    }

    public static void onResume(Context context) {
        AnalyzeDispatcher.onResume(context);
    }

    public static void onPause(Context context) {
        AnalyzeDispatcher.onPause(context);
    }

}
