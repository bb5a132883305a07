// Stand-in for the AdColony SDK (not served by any registry): the global reward listener, kept for
// the rewarded ad that would hand it its reward.
package com.adcolony.sdk;

public class AdColony {
    private static AdColonyRewardListener rewardListener;

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }
}
