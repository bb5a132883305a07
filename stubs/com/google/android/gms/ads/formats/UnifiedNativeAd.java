// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): a loaded native ad with plain texts ("AdMob Ad") and a grey icon.
// Being shown in a UnifiedNativeAdView reports an impression; a tap on that view a click and open.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.minovex.stubads.PlainAds;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** The ad's icon. */
    public static class Image {
        private final Drawable drawable = new ColorDrawable(Color.LTGRAY);

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    private AdListener adListener;
    private final Image icon = new Image();

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public Image getIcon() {
        return icon;
    }

    public String getHeadline() {
        return "AdMob Ad";
    }

    public String getBody() {
        return "An ad shown by the AdMob stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
        adListener = null;
    }

    void onShown() {
        PlainAds.log("AdMob native shown " + adUnitId);
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    void onClicked() {
        PlainAds.log("AdMob native clicked " + adUnitId);
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }
}
