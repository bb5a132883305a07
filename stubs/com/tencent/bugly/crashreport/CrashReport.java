// Stand-in for the Tencent Bugly crash report SDK (not served by any registry): init, user id and
// posted exceptions are kept in the static list EVENTS for tests to read; nothing is sent and no
// crash handler is installed.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReport {

    /** Crash callbacks; the stand-in never crashes by itself, so they run only if a test calls them. */
    public abstract static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private final Context context;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }

    /** e.g. "init:APPID", "user:ID", "exception:java.lang.Throwable: msg". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> POSTED = Collections.synchronizedList(new ArrayList<Throwable>());

    public static volatile UserStrategy strategy;
    public static volatile String userId;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        strategy = userStrategy;
        EVENTS.add("init:" + appId);
    }

    public static void setUserId(String id) {
        userId = id;
        EVENTS.add("user:" + id);
    }

    public static void postCatchedException(Throwable throwable) {
        POSTED.add(throwable);
        EVENTS.add("exception:" + throwable);
    }
}
