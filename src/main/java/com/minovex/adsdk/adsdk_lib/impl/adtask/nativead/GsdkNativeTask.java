/*
 * Creates a GsdkNativeAdTask for this ad unit. It passes the app key of the Gsdk channel, taken
 * from the platform registry of the current group set.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.ADPlatformChannel;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GsdkNativeTask extends AdTaskDefinition {
    public GsdkNativeTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        AdPlatformRegistry adPlatformRegistry = getSdkContext().getGroupSet().getPlatformRegistry();
        // The channel's app key is read right away, so a Gsdk channel must be registered before
        // this task is created.
        ADPlatformChannel channel = adPlatformRegistry.getChannel(ADPlatform.Gsdk, true);

        return new GsdkNativeAdTask(AdListener2.getAppContext(), channel.getAppKey(), adUnitId, adContext);

    }
}
