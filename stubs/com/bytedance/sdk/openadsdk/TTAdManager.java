// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.minovex.stubads.PlainAds;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        PlainAds.track(context);
        return new TTAdNative(context);
    }
}
