// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): the rewarded video instance. A load succeeds at once (on the main
// thread); show() puts a plain view with "AdMob Ad" over the current activity and reports opened,
// started, completed, rewarded and closed to the listener.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.minovex.stubads.PlainAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private String adUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                PlainAds.log("AdMob rewarded loaded " + adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlainAds.showFullScreen(PlainAds.currentActivity(), "AdMob Ad", true, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdLeftApplication();
                }
            }

            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "coins";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
