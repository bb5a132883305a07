package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * Vungle platform: ready once it has an entry in the ad config; its SDK shows ads in VungleActivity.
 */
class VunglePlatform extends AdEventDispatcher {

    public VunglePlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.vungle.warren.ui.VungleActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
