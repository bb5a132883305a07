package com.minovex.adsdk.adsdk_lib.adplatform.asdk;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;

/**
 * Banner size of the asdk (Pangle) platform: the screen width, 50dp high (90dp in the large
 * size). The dp size is what the express banner is requested at.
 */
public class AsdkBanner extends BaseBanner {

    public AsdkBanner(Context context) {
        super(context);
    }

    @Override
    protected void configureSize(Context context, int useLargeSize) {
        widthDp = getScreenWidthDp(context);
        heightDp = useLargeSize == 1 ? 90 : 50;
        widthPixels = getScreenWidthPx(context);
        heightPixels = dpToPx(context, heightDp);
    }

    @Override
    public Object getAdSize() {
        return null;
    }
}
