/*
 * Picks the Facebook banner height, the taller size when useLargeSize is 1 and the shorter one
 * otherwise, and converts it to pixels for the base banner.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;

public class FacebookBanner extends BaseBanner {

    public FacebookBanner(Context context) {
        super(context);
    }

    @Override
    public Object getAdSize() {
        if (useLargeSize == 1) {
            return AdSize.BANNER_HEIGHT_90;
        } else {
            return AdSize.BANNER_HEIGHT_50;
        }
    }

    @Override
    public void configureSize(Context context, int size) {
        AdSize adSize = (AdSize) getAdSize();
        int width = adSize.getWidth();
        // A width of zero or less is replaced by the screen width in pixels; otherwise the dp
        // width is converted.
        if (width <= 0) {
            widthPixels = getScreenWidthPx(context);
        } else {
            widthPixels = dpToPx(context, width);
        }
        heightPixels = dpToPx(context, adSize.getHeight());
    }
}
