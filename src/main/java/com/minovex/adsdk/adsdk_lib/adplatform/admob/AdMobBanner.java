/*
 * Picks the AdMob banner size, smart when useLargeSize is 1 and standard otherwise, and turns it
 * into the pixel width and height the base banner uses.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;

/**
 * adMob-banner
 */
public class AdMobBanner extends BaseBanner {

    public AdMobBanner(Context context) {
        super(context);
    }

    @Override
    public Object getAdSize() {
        if (useLargeSize == 1) {
            return AdSize.SMART_BANNER;
        } else {
            return AdSize.BANNER;
        }
    }

    @Override
    public void configureSize(Context context, int size) {
        AdSize adSize = (AdSize) getAdSize();
        widthPixels = adSize.getWidthInPixels(context);
        // A width of zero or less from the ad size is replaced by the screen width.
        if (widthPixels <= 0) {
            widthPixels = getScreenWidthPx(context);
        }
        heightPixels = adSize.getHeightInPixels(context);
    }
}
