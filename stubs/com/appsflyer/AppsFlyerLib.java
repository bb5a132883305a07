// Stand-in for the AppsFlyer SDK 4.x (not served by any registry): calls and events are kept in the
// static list EVENTS for tests to read; nothing is sent and no conversion data ever arrives.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** e.g. "init:KEY", "start", "event:share_fb:{fb=fb}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private String customerUserId;
    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        EVENTS.add("init:" + key);
        return this;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public void startTracking(Application application) {
        EVENTS.add("start");
    }

    public void startTracking(Application application, String key) {
        EVENTS.add("start:" + key);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add("event:" + eventName + ":" + (eventValues == null ? "{}" : new TreeMap<>(eventValues).toString()));
    }
}
