/*
 * Builds ActivityTask instances for the asdk platform. It reuses a banner already registered with
 * AdSdkManager under the default placement ID when one exists, and otherwise creates a new
 * AsdkBanner. The group set's mute setting is copied onto the task when it is created.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.asdk.AsdkBanner;
import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AsdkTask extends AdTaskDefinition {
    public AsdkTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        String defaultPlacementId = GsdkAdapter.getDefaultPlacementId();
        BaseBanner baseBanner = (BaseBanner) AdSdkManager.getAdInstance(ADPlatform.asdk, defaultPlacementId);
        // With no registered instance, a fresh AsdkBanner built on the application context is
        // used.
        if (baseBanner == null) {
            baseBanner = new AsdkBanner(AdListener2.getContext());
        }
        ADGroupSet groupSet = getSdkContext().getGroupSet();
        ActivityTask activityTask = new ActivityTask(groupSet.getPlatformRegistry(), this.placementId, baseBanner);
        // Mute is applied only here, so later changes to the group set's mute state do not reach
        // this task through this method.
        activityTask.setMuted(groupSet.isMuted());
        return activityTask;
    }
}
