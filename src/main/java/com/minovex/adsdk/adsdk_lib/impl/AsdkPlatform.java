package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * Asdk platform: ready once it has an entry in the ad config; its SDK shows ads in TTRewardVideoActivity.
 */
class AsdkPlatform extends AdEventDispatcher {

    public AsdkPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
