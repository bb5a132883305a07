// Stand-in for the ByteDance DataRangers AppLog SDK (com.bytedance.applog, not served by any
// registry): init and events are kept in the static list EVENTS for tests to read; nothing is sent.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    /** e.g. "init:APPID:rangers", "share", "level:{\"level\":3}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static volatile InitConfig config;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        EVENTS.add("init:" + initConfig.getAid() + ":" + initConfig.getChannel());
    }

    public static void onEventV3(String event) {
        EVENTS.add(event);
    }

    public static void onEventV3(String event, JSONObject params) {
        EVENTS.add(params == null ? event : event + ":" + params);
    }
}
