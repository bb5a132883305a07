// Stand-in for the Facebook Audience Network SDK (not served by any registry; facebook-core has no com.facebook.ads): a loaded ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
