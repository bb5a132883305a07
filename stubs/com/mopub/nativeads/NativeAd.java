// Stand-in for the MoPub SDK (not served by any registry): one loaded native ad. Its text is plain ("MoPub Ad"); when its view is
// shown it reports an impression, and a tap on the view reports a click.
package com.mopub.nativeads;

import android.view.View;

import com.minovex.stubads.PlainAds;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private MoPubNativeEventListener listener;
    private boolean destroyed;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "MoPub Ad";
    }

    public String getText() {
        return "An ad shown by the MoPub stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    void onShown(View view) {
        PlainAds.log("MoPub native shown " + adUnitId);
        if (!destroyed && listener != null) {
            listener.onImpression(view);
        }
    }

    void onClicked(View view) {
        PlainAds.log("MoPub native clicked " + adUnitId);
        if (!destroyed && listener != null) {
            listener.onClick(view);
        }
    }
}
