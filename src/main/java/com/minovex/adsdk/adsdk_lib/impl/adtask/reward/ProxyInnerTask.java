package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

/**
 * Rewarded video of ProxyAdTask: served through MoPub rewarded video for the unit id (MoPub
 * mediates the network behind the unit), with MoPubRewardTask's init, load, show and reward.
 */
class ProxyInnerTask extends MoPubRewardTask {

    ProxyInnerTask(String unitId) {
        super(unitId);
    }
}
