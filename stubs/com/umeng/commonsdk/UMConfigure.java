// Stand-in for the Umeng common SDK (not served by any registry): init is recorded, nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static volatile boolean logEnabled;
    public static volatile String appKey;
    public static volatile String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        MobclickAgent.EVENTS.add("init:" + appKey + ":" + channel);
    }
}
