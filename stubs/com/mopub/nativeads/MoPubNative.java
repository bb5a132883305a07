// Stand-in for the MoPub SDK (not served by any registry): native ad loader. A request loads at once (on the main thread).
package com.mopub.nativeads;

import android.content.Context;

import com.minovex.stubads.PlainAds;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        PlainAds.track(context);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Any request succeeds here once a renderer is registered, unlike the SDK, which fetches over
     * the network and may fail with a no-fill code.
     */
    public void makeRequest() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener l = listener;
                if (l == null) {
                    return;
                }
                if (renderer == null) {
                    l.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                    return;
                }
                PlainAds.log("MoPub native loaded " + adUnitId);
                l.onNativeLoad(new NativeAd(adUnitId));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
