/*
 * Builds a SplashViewTask from the application context and unit id, without consulting the
 * platform registry or any dispatcher.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskOptions;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class SplashFallbackTask extends AdTaskDefinition {

    public SplashFallbackTask(AdSdkContext sdkContext, ADPlatform platform, String unit_id) {
        super(sdkContext, platform, unit_id);
    }

    @Override
    protected AdTask createTask() {

        return new SplashViewTask(AdListener2.getContext(), unitId);
    }

    @Override
    protected boolean isSkipped(AdTaskOptions.AdTaskInfo taskInfo) {
        return false;
    }
}
