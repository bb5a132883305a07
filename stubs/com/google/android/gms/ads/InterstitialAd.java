// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): the old interstitial.
// A load succeeds at once (on the main thread); show() puts a plain "AdMob Interstitial" view over the current
// activity and reports opened, clicked and closed to the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.minovex.stubads.PlainAds;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
        PlainAds.track(context);
    }

    /**
     * This stub allows the id to be set again, unlike the real InterstitialAd, which throws
     * IllegalStateException when the ad unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * This runs even when no ad unit id is set and ignores the request, whereas the real SDK
     * throws IllegalStateException if the id is missing.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                PlainAds.log("AdMob interstitial loaded " + adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlainAds.showFullScreen(PlainAds.currentActivity(), "AdMob Interstitial", false, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdLeftApplication();
                }
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
