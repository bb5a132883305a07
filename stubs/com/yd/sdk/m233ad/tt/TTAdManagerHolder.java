// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): holds the Pangle
// (CSJ) TTAdManager once the SDK is initialised.
package com.yd.sdk.m233ad.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

public class TTAdManagerHolder {
    private static TTAdManager sManager;

    public static synchronized TTAdManager get() {
        if (sManager == null) {
            sManager = TTAdSdk.getAdManager();
        }
        return sManager;
    }

    public static synchronized void init(Context context) {
        if (sManager != null) {
            return;
        }
        sManager = TTAdSdk.getAdManager();
        LogUtils.d("TT init, app id " + PlacementIdUtil.getPlacements(context, "csj").get("app_id"));
    }
}
