/*
 * Creates an AsdkNativeTask for a placement and supplies its size metrics. It uses the metrics
 * stored for the asdk platform and this placement when they exist, and otherwise builds new ones.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerMetrics;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AsdkNativeLoaderTask extends AdTaskDefinition {
    public AsdkNativeLoaderTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        BannerMetrics bannerMetrics = AdSdkManager.getAdInstance(ADPlatform.asdk, adContext.getPlacementId());
        // Fallback when nothing is stored: the screen width in dp is passed as the width, with 0
        // as the third argument.
        if(bannerMetrics == null) {
            Context context = AdListener2.getAppContext();
            float width = BannerMetrics.getScreenWidthDp(context);
            bannerMetrics = new BannerMetrics(context, width, 0);
        }

        return new AsdkNativeTask(AdListener2.getAppContext(), adUnitId, adContext, bannerMetrics);
    }
}
