// Stand-in for the AdColony SDK (not served by any registry): a loaded full-screen ad. show() puts a plain
// "AdColony Ad" view over the current activity and reports opened, clicked and closed; when a global reward
// listener is set it is handed a successful reward before the close.
package com.adcolony.sdk;

import com.minovex.stubads.PlainAds;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        final AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        PlainAds.showFullScreen(PlainAds.currentActivity(), "AdColony Ad", rewardListener != null, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onOpened(AdColonyInterstitial.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked(AdColonyInterstitial.this);
                }
            }

            @Override
            public void onRewarded() {
                rewardListener.onReward(new AdColonyReward(zoneId, "reward", 1, true));
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed(AdColonyInterstitial.this);
                }
            }
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
