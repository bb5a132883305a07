/*
 * Builds the task for a Gsdk ad unit: createTask looks up the Gsdk dispatcher in the shared
 * platform registry and passes its config, with the unit id, to a new GsdkInnerTask.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdEventDispatcher;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GsdkTask extends AdTaskDefinition {

    public GsdkTask(AdSdkContext sdkContext, ADPlatform platform, String unit_id) {
        super(sdkContext, platform, unit_id);
    }

    @Override
    protected AdTask createTask() {
        AdPlatformRegistry registry = getSdkContext().getGroupSet().getPlatformRegistry();
        // The dispatcher is used without a null check, so a null result here would throw.
        AdEventDispatcher dispatcher = registry.getDispatcher(ADPlatform.Gsdk, true);
        return new GsdkInnerTask(dispatcher.getConfig(), unitId);
    }
}
