/*
 * Builds the splash loading task for a unit from the platform registry, the Gsdk dispatcher's
 * config and the application context. createTask returns null, after logging the current state,
 * when no splash activity has been registered in the registry. isSkipped is overridden to return
 * false for every task info.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.AdEventDispatcher;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskOptions;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class SplashTask extends AdTaskDefinition {


    public SplashTask(AdSdkContext sdkContext, ADPlatform platform, String unit_id) {
        super(sdkContext, platform, unit_id);
    }


    @Override
    protected AdTask createTask() {
        AdPlatformRegistry registry = getSdkContext().getGroupSet().getPlatformRegistry();
        // The dispatcher is fetched before the splash activity check and used only when that check
        // passes.
        AdEventDispatcher dispatcher = registry.getDispatcher(ADPlatform.Gsdk, true);
        // A splash ad needs the splash activity to be registered first
        if (registry.getSplashActivity() == null) {
            AdLog.log(tag + getState() +" Splash  not set splashActivity!!!!!");
            return null;
        }

        return new SplashLoaderTask(registry, AdListener2.getContext(), dispatcher.getConfig(), unitId);
    }

    @Override
    protected boolean isSkipped(AdTaskOptions.AdTaskInfo taskInfo) {
        return false;
    }



}
