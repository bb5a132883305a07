package com.minovex.adsdk.adsdk_lib.impl.banner;

/**
 * Events of an ad drawn into a view of the app (splash).
 */
public interface AdViewListener {

    void onAdLoaded();

    void onAdFailedToLoad(String errorMessage, int errorCode);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /**
     * A loaded ad became too old to show.
     */
    void onAdExpired();
}
