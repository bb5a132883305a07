// Stand-in for the Facebook Audience Network SDK (not served by any registry; facebook-core has no com.facebook.ads): native ad callbacks.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
