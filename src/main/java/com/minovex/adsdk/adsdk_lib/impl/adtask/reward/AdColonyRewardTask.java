/*
 * Supplies rewarded ads by reusing the AdColonyAdTask flow with its own ad options and a reward
 * listener. The definition keeps the last task it created, so isBusy can report busy while that ad
 * is on screen. The inner task turns off the confirmation and results dialogs. On prepare, it
 * installs a reward listener that passes on only successful rewards.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.adcolony.AdColonyAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdColonyRewardTask extends AdTaskDefinition {
    /**
     * Last task returned by createAdTask; it is null until one has been created.
     */
    private AdColonyRewardAd adColonyAd;

    public AdColonyRewardTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        adColonyAd = new AdColonyRewardAd(adUnitId);
        return adColonyAd;
    }

    @Override
    protected boolean isBusy() {
        // A showing ad makes the definition busy whatever the base class would answer.
        if (adColonyAd != null && adColonyAd.isShowing()) {
            return true;
        }
        return super.isBusy();
    }

    public class AdColonyRewardAd extends AdColonyAdTask {
        public AdColonyRewardAd(String adUnitID) {
            super(adUnitID);
        }

        @Override
        protected void createAdOptions() {
            adOptions = new AdColonyAdOptions()
                    .enableConfirmationDialog(false)
                    .enableResultsDialog(false);
        }

        @Override
        protected void prepare() {
            super.prepare();

            // Installed only after the base preparation has run.
            registerRewardListener();
        }

        @Override
        protected void registerRewardListener() {
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {
                    // Unsuccessful rewards are dropped. A successful one is passed with its class
                    // name to notifyRewarded on the inner task.
                    if (reward.success()) {
                        AdColonyRewardAd.this.notifyRewarded(reward, AdColonyReward.class.getName());
                    }
                }
            });
        }
    }
}
