package com.minovex.adsdk.adsdk_lib.impl.thread;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class checks.
 */
public class DeviceChecker {

    /**
     * True for large and extra-large screens (smallest width of about 600dp and more).
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE || configuration.smallestScreenWidthDp >= 600;
    }
}
