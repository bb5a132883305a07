// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): sends the glue's
// ad statistics and custom events to Umeng (MobclickAgent).
package com.yd.sdk.m233ad.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmMgr {
    private static final UmMgr INSTANCE = new UmMgr();

    private Context context;

    public static UmMgr getInstance() {
        return INSTANCE;
    }

    private UmMgr() {
    }

    public void initUm(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void sendCustomEvent(String eventId, Map<String, String> values) {
        Map<String, Object> map = new HashMap<>();
        if (values != null) {
            map.putAll(values);
        }
        MobclickAgent.onEventObject(context, eventId, map);
    }

    public void sendShowBanner() {
        MobclickAgent.onEvent(context, "show_banner", "1");
    }

    /** adType: "1" and up, the network shown; result: "1" shown through, "0" failed. */
    public void sendShowReward(String adType, String result) {
        sendShow("show_reward", adType, result);
    }

    public void sendShowFullReward(String adType, String result) {
        sendShow("show_full_reward", adType, result);
    }

    private void sendShow(String eventId, String adType, String result) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_type", adType);
        map.put("result", result);
        MobclickAgent.onEventObject(context, eventId, map);
    }
}
