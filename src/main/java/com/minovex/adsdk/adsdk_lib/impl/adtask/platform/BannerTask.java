/*
 * A definition whose createTask returns an AppLovinAdapter holding this definition's placement ID
 * and a new AppLovinBanner built on the application context, so each call yields a fresh banner.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinBanner;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class BannerTask extends AdTaskDefinition {
    public BannerTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        return new AppLovinAdapter(this.placementId, new AppLovinBanner(AdListener2.getContext()));
    }
}
