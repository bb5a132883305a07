// Stand-in for the Facebook Audience Network SDK (not served by any registry; facebook-core has no com.facebook.ads): ad callbacks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
