/*
 * Creates a RewardDelegateAd for the configured ad unit each time a task is needed; all other
 * behavior comes from AdTaskDefinition.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class RewardDelegateTask extends AdTaskDefinition {
    public RewardDelegateTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        return new RewardDelegateAd(adUnitId);
    }
}
