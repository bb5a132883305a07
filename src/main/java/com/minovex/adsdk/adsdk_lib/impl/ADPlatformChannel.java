/*
 * Holds one platform's appKey and testDeviceId, copied from its config entry when constructed, so
 * a changed config needs a new instance.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import org.json.JSONObject;

/**
 * The account values of one platform, read from its ad config entry.
 */
public class ADPlatformChannel {

    private final ADPlatform platform;
    private final String appKey;
    private final String testDeviceId;

    public ADPlatformChannel(ADPlatform platform, JSONObject config) {
        this.platform = platform;
        // A null entry or a missing key gives "", so the getters never return null.
        this.appKey = config == null ? "" : config.optString("appKey", "");
        this.testDeviceId = config == null ? "" : config.optString("testDeviceId", "");
    }

    public ADPlatform getPlatform() {
        return platform;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTestDeviceId() {
        return testDeviceId;
    }
}
