// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): rewarded video
// callbacks given to AdApi.showRewardAd.
package com.yd.sdk.api;

public interface RewardLister {
    void onRewardShow();

    void onRewardClick();

    void onRewardComplete();

    void onSkippedVideo();

    void OnRewardFail();

    void OnRewardClose();
}
