/*
 * Sends events to Umeng's MobclickAgent, using the Application from Analytics as context. init
 * sets the app key and turns on automatic page collection. Each overload uses a different
 * MobclickAgent call: a plain event with a label, an event with an object map, or an event with a
 * counted value.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

class UmengTracker {

    public static void init(Application ctx) {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(ctx, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void trackEvent(String event, String param1) {
        sendEvent(event, param1);
    }

    public static void trackEvent(String event, String param1, String param2) {
        // An empty second value falls back to param1. For example, ("open", "menu", "") sends
        // {menu=menu}.
        sendEventObject(event, param1, TextUtils.isEmpty(param2) ? param1 : param2);
    }

    public static void trackEvent(String event, String param1, long param2) {
        // Narrowing keeps only the low 32 bits, so 4294967301 (2^32 + 5) becomes 5.
        int param = (int) param2;
        sendEventValue(event, param1, param);
    }

    private static void sendEvent(String event, String param) {
        MobclickAgent.onEvent(Analytics.getContext(), event, param);
    }

    private static void sendEventObject(String event, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEventObject(Analytics.getContext(), event, map);
    }

    private static void sendEventValue(String event, String key, int value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value + "");
        // The same int goes into the map as text and is also passed as the counted value.
        MobclickAgent.onEventValue(Analytics.getContext(), event, map, value);
    }
}
