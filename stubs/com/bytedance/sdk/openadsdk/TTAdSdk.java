// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): entry point.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
