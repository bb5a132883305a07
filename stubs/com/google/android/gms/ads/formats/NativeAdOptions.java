// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): native ad options.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
