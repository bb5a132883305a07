// Stand-in for the AdColony SDK (not served by any registry): the global reward listener, kept for
// the rewarded ad that hands it its reward, and full-screen requests, which are filled at once (on the
// main thread).
package com.adcolony.sdk;

import com.minovex.stubads.PlainAds;

public class AdColony {
    private static AdColonyRewardListener rewardListener;

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                PlainAds.log("AdColony loaded " + zoneId);
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return true;
    }
}
