/*
 * Produces GsdkAdapter tasks. Each call creates a BannerSizeAdapter on the application context and
 * passes it to the adapter along with the platform registry, the Gsdk dispatcher's placement ID
 * and this definition's own placement ID.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.gsdk.BannerSizeAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.AdEventDispatcher;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GsdkTask extends AdTaskDefinition {
    public GsdkTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        BannerSizeAdapter bannerSizeAdapter = new BannerSizeAdapter(AdListener2.getContext());
        AdPlatformRegistry platformRegistry = getSdkContext().getGroupSet().getPlatformRegistry();
        // The dispatcher's placement ID is read each time a task is created, so each new task gets
        // the current value.
        AdEventDispatcher dispatcher = platformRegistry.getDispatcher(ADPlatform.Gsdk, true);
        return new GsdkAdapter(platformRegistry, dispatcher.getPlacementId(), this.placementId, bannerSizeAdapter);
    }
}
