/*
 * Abstract banner configuration that adds a small or large mode and a platform-specific ad size
 * object. The one-argument constructor builds 1x1 dp metrics and then calls the overridable
 * configureSize to set the pixel size. The base version uses 320x50 dp, and DefaultBanner uses the
 * full screen width and 50 or 90 dp with no ad size object.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.thread.DeviceChecker;

public abstract class BaseBanner extends BannerMetrics {

    /**
     * Set once in the constructor and passed to configureSize.
     */
    protected int useLargeSize = 0; // 0 small, 1 large

    public static class DefaultBanner extends BaseBanner {

        public DefaultBanner(Context context) {
            super(context);
        }

        @Override
        protected void configureSize(Context context, int useLargeSize) {
            widthPixels = getScreenWidthPx(context);
            if (useLargeSize == 1) {
                heightPixels = dpToPx(context, 90);
            } else {
                heightPixels = dpToPx(context, 50);
            }
        }

        @Override
        public Object getAdSize(){
            // null means this configuration carries no platform-specific size.
            return null;
        }

    }
    public BaseBanner(Context context, float widthDp, float heightDp) {
        super(context, widthDp, heightDp);

        // Large mode is chosen only in debug mode on a device DeviceChecker treats as a tablet.
        if (AdSdkManager.getDebugMode() == false) {
            useLargeSize = 0;
        } else {
            if (DeviceChecker.isTablet(context)) {
                useLargeSize = 1;
            } else {
                useLargeSize = 0;
            }
        }
    }

    public BaseBanner(Context context) {
        this(context, 1, 1);

        // Called from the constructor, so overrides run before subclass fields are set. The dp
        // fields stay at 1 while this overwrites only the pixel fields.
        configureSize(context, useLargeSize);
    }
    
    protected void configureSize(Context context, int useLargeSize) {
        widthPixels = dpToPx(context, 320);
        heightPixels = dpToPx(context, 50);
    }

    public abstract Object getAdSize();
}
