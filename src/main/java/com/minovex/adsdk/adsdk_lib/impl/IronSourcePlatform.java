package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * IronSource platform: ready once it has an entry in the ad config; its SDK shows ads in ControllerActivity.
 */
class IronSourcePlatform extends AdEventDispatcher {

    public IronSourcePlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.ironsource.sdk.controller.ControllerActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
