package com.minovex.adsdk.adsdk_lib.impl.banner;

/**
 * Events of a view (banner) ad. AbstractBannerAd reports errors and shows as onAdError/onAdShown,
 * the tasks listen for onAdFailedToLoad/onAdImpression; the former forward to the latter.
 */
public interface BannerAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(String message, int code);

    void onAdImpression();

    void onAdClosed();

    void onAdClicked();

    void onAdReward();

    default void onAdError(String message, int code) {
        onAdFailedToLoad(message, code);
    }

    default void onAdShown() {
        onAdImpression();
    }
}
