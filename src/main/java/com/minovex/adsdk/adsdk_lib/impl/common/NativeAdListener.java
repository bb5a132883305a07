/*
 * Callbacks that NativeAdBase forwards to its listener; onAdShown arrives at most once per loaded
 * ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.common;

/**
 * Events of a native ad (NativeAdBase).
 */
public interface NativeAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(String internalCode, int errCode);

    void onAdShown();

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
