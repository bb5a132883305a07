// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by any
// registry): events and user properties are kept in static fields for tests to read; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** e.g. "share" or "level:{level=3}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> USER_PROPERTIES = new ConcurrentHashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        if (params == null) {
            EVENTS.add(name);
            return;
        }
        Map<String, Object> map = new TreeMap<>();
        for (String key : params.keySet()) {
            map.put(key, params.get(key));
        }
        EVENTS.add(name + ":" + map);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            USER_PROPERTIES.remove(name);
        } else {
            USER_PROPERTIES.put(name, value);
        }
    }
}
