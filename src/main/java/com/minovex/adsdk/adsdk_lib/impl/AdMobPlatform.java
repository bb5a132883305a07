package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * AdMob platform (old API: no SDK init step, the app id sits in the manifest); its SDK shows ads in
 * AdActivity.
 */
class AdMobPlatform extends AdEventDispatcher {

    public AdMobPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.google.android.gms.ads.AdActivity"};
    }

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        return true;
    }
}
