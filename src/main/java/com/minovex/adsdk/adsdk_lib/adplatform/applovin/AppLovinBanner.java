/*
 * Gives AppLovin banners one fixed size whatever useLargeSize holds. It converts the size's dp
 * width and height to pixels, and uses the screen width when the size reports a width of zero or
 * less.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;

public class AppLovinBanner extends BaseBanner {
    public AppLovinBanner(Context context) {
        super(context);
    }

    @Override
    public Object getAdSize() {
        return AppLovinAdSize.BANNER;
    }

    @Override
    public void configureSize(Context context, int size) {
        AppLovinAdSize adSize = (AppLovinAdSize) getAdSize();
        int width = adSize.getWidth();
        if (width <= 0) {
            widthPixels = getScreenWidthPx(context);
        } else {
            widthPixels = dpToPx(context, width);
        }
        heightPixels = dpToPx(context, AppLovinAdSize.BANNER.getHeight());
    }
}
