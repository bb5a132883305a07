/*
 * Sizes banners at the full screen width and 90 dp tall in large mode or 50 dp otherwise, and
 * reports the imported ADSize.BANNER as the ad size in every mode.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gsdk;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.qq.e.ads.banner.ADSize;

public class BannerSizeAdapter extends BaseBanner {

    public BannerSizeAdapter(Context context) {
        super(context);
    }

    @Override
    public void configureSize(Context context, int useLargeSize) {
        widthPixels = getScreenWidthPx(context);
        // Reads the inherited field, not the parameter; when called from the BaseBanner(Context)
        // constructor both hold the same value.
        if (this.useLargeSize == 1) {
            heightPixels = dpToPx(context, 90);
        } else {
            heightPixels = dpToPx(context, 50);
        }
    }

    @Override
    public Object getAdSize() {
        return ADSize.BANNER;
    }
}
