/*
 * Adapts the ChartboostAdTask flow for rewarded ads. The inner task switches its ChartBoostAD to
 * the Reward type at construction. Whenever the base class calls onRewarded, it reports a reward
 * with no reward item and an empty type name.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.chartboost.ChartboostAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ChartboostRewardTask extends AdTaskDefinition {
    public ChartboostRewardTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        return new ChartboostRewardAd(adUnitId);
    }

    class ChartboostRewardAd extends ChartboostAdTask {
        public ChartboostRewardAd(String adUnitID) {
            super(adUnitID);
            // The type is set in the constructor, before any request, so the first load already
            // asks for a rewarded ad.
            chartBoostAd.setAdType(ChartBoostAD.ChartBoost_ADType.Reward);
        }

        @Override
        protected void onRewarded() {
            Thread.currentThread().getId();
            // No reward item is available in this flow, so null and an empty type name are passed.
            super.notifyRewarded(null, "");
        }
    }
}
