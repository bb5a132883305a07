/*
 * A definition that creates a FacebookAdapter for each task, handing it this definition, its
 * placement ID and a new FacebookBanner built on the application context.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBanner;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class NativeTask extends AdTaskDefinition {
    public NativeTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        return new FacebookAdapter(this, this.placementId, new FacebookBanner(AdListener2.getContext()));
    }
}
