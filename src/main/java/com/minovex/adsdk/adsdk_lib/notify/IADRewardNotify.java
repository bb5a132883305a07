package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Implemented by notify targets that want the reward callback of rewarded tasks.
 */
public interface IADRewardNotify {

    /**
     * @param reward   the platform's reward object (may be null)
     * @param platform the reward object's class name, or ""
     */
    void OnRewarded(String taskId, Object reward, String platform);
}
