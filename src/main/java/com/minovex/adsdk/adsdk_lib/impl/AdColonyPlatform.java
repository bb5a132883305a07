package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * AdColony platform: ready once it has an entry in the ad config; its SDK shows ads in AdColonyInterstitialActivity.
 */
class AdColonyPlatform extends AdEventDispatcher {

    public AdColonyPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.adcolony.sdk.AdColonyInterstitialActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
