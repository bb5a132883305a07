package com.minovex.common.analyze;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.debug.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ByteDance DataRangers (AppLog) tracker. Events are sent with onEventV3 and a JSON object of
 * parameters; every call is a no-op while init has not run.
 */
class RangersTracker {

    private static final String APP_ID = "YOUR_RANGERS_APP_ID";

    private static boolean initialized = false;

    public static synchronized void init(Application ctx) {
        if (initialized || ctx == null) return;
        initialized = true;

        InitConfig config = new InitConfig(APP_ID, PlatformRegistry.getPlatformChannel(AnalyzePlatform.Rangers));
        config.setAutoStart(true);
        AppLog.init(ctx, config);
    }

    public static void trackEvent(String event) {
        if (!initialized) return;
        AppLog.onEventV3(event);
    }

    /**
     * As for Facebook and AppsFlyer, the parameter serves as both key and value: {"fb": "fb"}.
     */
    public static void trackEvent(String event, String param1) {
        if (!initialized) return;
        if (TextUtils.isEmpty(param1)) {
            AppLog.onEventV3(event);
            return;
        }
        JSONObject params = new JSONObject();
        put(params, param1, param1);
        AppLog.onEventV3(event, params);
    }

    /**
     * An empty param2 is sent as "null", as Firebase does.
     */
    public static void trackEvent(String event, String param1, String param2) {
        if (!initialized) return;
        JSONObject params = new JSONObject();
        put(params, param1, TextUtils.isEmpty(param2) ? "null" : param2);
        AppLog.onEventV3(event, params);
    }

    public static void trackEvent(String event, String param1, long param2) {
        if (!initialized) return;
        JSONObject params = new JSONObject();
        put(params, param1, param2);
        AppLog.onEventV3(event, params);
    }

    /**
     * Every bundle entry becomes a JSON field; a null bundle sends the bare event.
     */
    public static void trackEvent(String eventName, Bundle bundle) {
        if (!initialized) return;
        if (bundle == null) {
            AppLog.onEventV3(eventName);
            return;
        }
        JSONObject params = new JSONObject();
        for (String key : bundle.keySet()) {
            put(params, key, bundle.get(key));
        }
        AppLog.onEventV3(eventName, params);
    }

    private static void put(JSONObject params, String key, Object value) {
        if (key == null) return;
        try {
            params.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Logger.e("Analyze", "rangers param " + key + ": " + e);
        }
    }
}
