/*
 * Task definition whose createTask builds a ProxyInnerTask from the unit id alone; the context and
 * platform go only to the base class.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ProxyAdTask extends AdTaskDefinition {

    public ProxyAdTask(AdSdkContext sdkContext, ADPlatform platform, String unit_id) {
        super(sdkContext, platform, unit_id);
    }


    @Override
    protected AdTask createTask() {
        return new ProxyInnerTask(unitId);
    }
}
