/*
 * A definition that builds an AdMob-backed task: each createTask call pairs a new AdMobBanner with
 * this definition's placement ID and a default placement ID taken from the registry's AdMob
 * dispatcher.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobBanner;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdMobTask extends AdTaskDefinition {
    public AdMobTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        AdMobBanner adMobBanner = new AdMobBanner(AdListener2.getContext());
        // When logging is disabled, the default placement ID is passed as an empty string and the
        // dispatcher is not consulted; otherwise it comes from getDispatcher(ADPlatform.AdMob,
        // true).
        return new AdMobAdapter(this, this.placementId, adMobBanner, AdSdkManager.getLogDisabled().booleanValue() ? "" : getSdkContext().getGroupSet().getPlatformRegistry().getDispatcher(ADPlatform.AdMob, true).getDefaultPlacementId());
    }
}
