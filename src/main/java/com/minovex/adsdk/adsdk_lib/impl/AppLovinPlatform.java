package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * AppLovin platform: ready once it has an entry in the ad config; its SDK shows ads in AppLovinInterstitialActivity.
 */
class AppLovinPlatform extends AdEventDispatcher {

    public AppLovinPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.applovin.adview.AppLovinInterstitialActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
