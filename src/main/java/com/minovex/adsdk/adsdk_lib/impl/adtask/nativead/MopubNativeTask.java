/*
 * Builds the native task backed by MoPubNativeAdView. It requires a layout registered for this
 * placement and platform, then creates an AdPlatformNativeTask with the app context, ad unit id,
 * layout and context.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class MopubNativeTask extends AdTaskDefinition {
    public MopubNativeTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        int layoutId = AdSdkManager.getNativeLayoutId(adContext.getPlacementId(), adPlatform);
        // -1 means no layout was registered, and creation stops before any view is built.
        if(layoutId == -1) {
            throw  new RuntimeException("must set mopub native layout, use MinovexADSDKSetting.addNativeAdLayout");
        }
        return new AdPlatformNativeTask(AdListener2.getAppContext(), adUnitId, layoutId , adContext);
    }
}
