package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

/**
 * Rewarded video of RewardDelegateTask: served through MoPub rewarded video for the unit id (MoPub
 * mediates the network behind the unit), with MoPubRewardTask's init, load, show and reward.
 */
class RewardDelegateAd extends MoPubRewardTask {

    RewardDelegateAd(String adUnitId) {
        super(adUnitId);
    }
}
