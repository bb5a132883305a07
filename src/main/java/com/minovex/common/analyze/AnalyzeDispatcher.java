/*
 * Routes each call from Analytics to the trackers whose platform PlatformRegistry reports as
 * enabled. The registry is checked on every call, so a platform toggled later is picked up at
 * once. Generic events fan out to Firebase, Umeng and Rangers. Appsflyer, Facebook and Rangers
 * also have their own entry points, and lifecycle calls go only to asdk. Each platform check is
 * independent, so one event can reach several trackers in the fixed order written.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

class AnalyzeDispatcher {

    /**
     * Initializes each enabled platform, in this order. With the table's starting flags, Facebook,
     * Appsfly and Firebase start and the rest do not. A platform enabled only after this ran is
     * not initialized by that call, yet it still receives events.
     */
    public static void initAll(Application ctx) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookTracker.init(ctx);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Appsfly)) {
            AppsflyerTracker.init(ctx);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.init(ctx);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengTracker.init(ctx);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.asdk)) {
            AsdkTracker.init(ctx);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.init(ctx);
        }

    }

    /**
     * With no parameter, Firebase logs the bare event and Umeng gets an empty string as its
     * parameter.
     */
    public static void trackEvent(String event) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.trackEvent(event);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengTracker.trackEvent(event, "");
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.trackEvent(event);
        }
    }

    public static void trackEvent(String event, String param1) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            // Firebase gets an empty second value, which its buildBundle stores as the string
            // "null". For example, ("tap", "menu") logs a bundle holding menu -> "null".
            FirebaseTracker.trackEvent(event, param1, "");
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengTracker.trackEvent(event, param1);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.trackEvent(event, param1);
        }
    }

    public static void trackEvent(String event, String param1, String param2) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.trackEvent(event, param1, param2);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengTracker.trackEvent(event, param1, param2);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.trackEvent(event, param1, param2);
        }
    }

    public static void trackEvent(String event, String param1, long param2) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.trackEvent(event, param1, param2);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengTracker.trackEvent(event, param1, param2);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.trackEvent(event, param1, param2);
        }
    }

    /**
     * Only Firebase and Rangers take bundles here. Facebook bundles go through trackFacebookEvents
     * instead.
     */
    public static void trackEvents(String eventName, Bundle bundle) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.trackEvent(eventName, bundle);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            RangersTracker.trackEvent(eventName, bundle);
        }
    }

    /**
     * A null param1 selects the single-argument overload, so callers can send a bare event through
     * this path.
     */
    public static void trackAppsfly(String event, String param1) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Appsfly)) {
            if (param1 == null) {
                AppsflyerTracker.trackEvent(event);
            } else {
                AppsflyerTracker.trackEvent(event, param1);
            }
        }
    }

    /**
     * Same null split as trackAppsfly, but for Rangers only. The generic trackEvent methods also
     * reach Rangers.
     */
    public static void trackRangers(String event, String param1) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Rangers)) {
            if (param1 == null) {
                RangersTracker.trackEvent(event);
            } else {
                RangersTracker.trackEvent(event, param1);
            }
        }
    }

    public static void trackFacebook(String event, String param1) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookTracker.trackEvent(event, param1);
        }
    }

    public static void trackFacebookEvents(String eventName, Bundle bundle) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookTracker.trackEvent(eventName, bundle);
        }
    }

    /**
     * Only Firebase has user properties. The call is skipped when Firebase is disabled.
     */
    public static void trackFirebaseUserProperty(String key, String value) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseTracker.setUserProperty(key, value);
        }
    }

    /**
     * Only asdk reacts to lifecycle. The other platforms get nothing from onResume or onPause.
     */
    public static void onResume(Context ctx) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.asdk)) {
            AsdkTracker.onResume(ctx);
        }
    }

    public static void onPause(Context ctx) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.asdk)) {
            AsdkTracker.onPause(ctx);
        }
    }

}
