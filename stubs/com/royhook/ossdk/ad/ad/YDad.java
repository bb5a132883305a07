// Stand-in for the royhook "YD" ad SDK (com.royhook.ossdk, not served by any registry): a full
// screen ad is a plain view with "YD Ad" over the current activity, shown and closed by the user.
package com.royhook.ossdk.ad.ad;

import com.minovex.stubads.PlainAds;

public class YDad {
    public static void showFullScreenAd() {
        PlainAds.showFullScreen(PlainAds.currentActivity(), "YD Ad", false, new PlainAds.Events() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
            }
        });
    }
}
