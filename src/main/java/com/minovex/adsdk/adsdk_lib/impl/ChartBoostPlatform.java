package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * ChartBoost platform: ready once it has an entry in the ad config; its SDK shows ads in CBImpressionActivity.
 */
class ChartBoostPlatform extends AdEventDispatcher {

    public ChartBoostPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.chartboost.sdk.CBImpressionActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return getConfig().length() > 0;
    }
}
