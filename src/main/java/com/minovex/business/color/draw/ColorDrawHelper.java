package com.minovex.business.color.draw;

import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.library.base.ThreadHelper;

/**
 * Start-up preparation for the colouring page, run by the splash screen: the work cache
 * directories are created off the main thread, so the first page opened does not create them on
 * the UI thread.
 */
public class ColorDrawHelper {

    private static volatile boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        ThreadHelper.runInBackground(ColorDrawHelper::prepareDirs);
    }

    private static void prepareDirs() {
        ColorCachePaths.bannerDir();
        ColorCachePaths.cloudUpCacheDir().mkdirs();
    }
}
