/*
 * Creates ViewAdTask instances with a null banner and this definition's placement ID, so the MoPub
 * adapter inside is given no prebuilt banner.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ContextTask extends AdTaskDefinition {
    public ContextTask(AdSdkContext sdkContext, ADPlatform platform, String str) {
        super(sdkContext, platform, str);
    }

    @Override
    protected AdTask createTask() {
        return new ViewAdTask(AdListener2.getContext(), null, this.placementId);
    }
}
