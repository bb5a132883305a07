// Stand-in for the ByteDance TeaAgent (AppLog) SDK (not served by any registry): calls are kept in
// the static list EVENTS for tests to read; nothing is sent.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    /** e.g. "init:pbn_android:asdk:0", "resume", "pause", "register:hello:true". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static volatile TeaConfig config;
    public static volatile boolean debug;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        EVENTS.add("init:" + teaConfig.appName + ":" + teaConfig.channel + ":" + teaConfig.aid);
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void onResume(Context context) {
        EVENTS.add("resume");
    }

    public static void onPause(Context context) {
        EVENTS.add("pause");
    }
}
