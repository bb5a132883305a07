/*
 * Builds the native task for this placement. It requires a layout registered for the placement and
 * platform, then creates a FacebookNativeAdTask with the app context, ad unit id, layout and
 * context.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class FacebookNativeTask extends AdTaskDefinition {
    public FacebookNativeTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        int layoutId = AdSdkManager.getNativeLayoutId(adContext.getPlacementId(), adPlatform);
        // -1 means no layout was registered, and creation stops with a message naming the setting
        // call to use.
        if(layoutId == -1) {
            throw  new RuntimeException("must set facebook native layout, use MinovexADSDKSetting.addNativeAdLayout");
        }
        return new FacebookNativeAdTask(AdListener2.getAppContext(), adUnitId, layoutId , adContext);
    }
}
