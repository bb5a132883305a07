package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * Unity platform: ready once it has an entry in the ad config; its SDK shows ads in AdUnitActivity.
 */
class UnityPlatform extends AdEventDispatcher {

    public UnityPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.unity3d.services.ads.adunit.AdUnitActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
