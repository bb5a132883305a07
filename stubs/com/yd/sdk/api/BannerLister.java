// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): banner callbacks
// given to AdApi.showBanner.
package com.yd.sdk.api;

public interface BannerLister {
    void showBanner();

    void closeBanner();
}
