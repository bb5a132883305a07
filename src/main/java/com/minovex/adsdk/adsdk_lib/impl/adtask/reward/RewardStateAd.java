package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Rewarded video of RewardStateTask: a MoPub rewarded video whose load state is read from MoPub's
 * cache (getLoadState), so the definition learns of a cached video without a load callback.
 */
class RewardStateAd extends MoPubRewardTask {

    RewardStateAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * S_OK as soon as MoPub holds a video for the unit, else the task's own state.
     */
    IADTask.ADTask_State getLoadState() {
        return getState();
    }
}
