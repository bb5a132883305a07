/*
 * Starts the AppsFlyer SDK with a device id read from AnalyzeConfig and forwards its attribution
 * callbacks to an optional AppsflyerListener. Setup is guarded so it happens at most once. Event
 * calls go straight to the SDK, using the Application held by Analytics as context.
 */
package com.minovex.common.analyze;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

class AppsflyerTracker {

    /**
     * Checked only at the end of the first successful setup. If true there, a second startTracking
     * call with the key is made and the flag is cleared.
     */
    private static boolean pendingRegister = false;
    private static boolean initialized = false;

    public static void init(Application ctx) {
        String id = AnalyzeConfig.getValue(AnalyzePlatform.Appsfly, "deviceId");
        initWithDeviceId(ctx, id);
    }

    /**
     * synchronized plus the initialized flag make repeated or concurrent calls no-ops after the
     * first setup. A null context or device id returns before the flag is set, so a later call
     * with both present can still complete setup.
     */
    private static synchronized void initWithDeviceId(Application ctx, String id) {
        if (initialized || ctx == null || id == null) return;

        initialized = true;

        // Each callback reads the static listener when it fires, so a listener set after init
        // still gets results. With no listener set, results are dropped.
        com.appsflyer.AppsFlyerConversionListener conversionDataListener = new com.appsflyer.AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                if (listener != null) {
                    listener.onConversionDataSuccess(map);
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {
                if (listener != null) {
                    listener.onConversionDataFail(s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (listener != null) {
                    listener.onAppOpenAttribution(map);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (listener != null) {
                    listener.onAttributionFail(s);
                }
            }
        };

        // The device id from AnalyzeConfig becomes the customer user id, set before the SDK is
        // initialized and started.
        com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(id);
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(false);
        com.appsflyer.AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, ctx);
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(ctx);

        if (pendingRegister) {
            pendingRegister = false;
            com.appsflyer.AppsFlyerLib.getInstance().startTracking(ctx, "YOUR_APPSFLYER_DEV_KEY");
        }
    }

    private static AppsflyerListener listener;

    public static void setListener(AppsflyerListener l) {
        listener = l;
    }

    public static void trackEvent(String event) {
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(Analytics.getContext(), event, null);
    }

    public static void trackEvent(String event, String param) {
        Map<String, Object> map = new HashMap<>();
        // The parameter is used as both key and value and is also appended to the event name. For
        // example, ("level", "5") is sent as event "level_5" with map {5=5}.
        map.put(param, param);
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(Analytics.getContext(), event + "_" + param, map);
    }


}
