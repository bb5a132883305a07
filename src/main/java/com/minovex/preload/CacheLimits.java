/*
 * Holds fixed cache sizes in bytes and a cap of 50 concurrent files, read through static getters.
 */
package com.minovex.preload;

import android.os.Build;

public class CacheLimits {
    
    /**
     * These products are int arithmetic; 30 * 1024 * 1024 is 31,457,280 and 300 * 1024 * 1024 is
     * 314,572,800, both below Integer.MAX_VALUE.
     */
    private static final long SMALL_CACHE_SIZE = 30 * 1024 * 1024;    // 30MB
    private static final long MEDIUM_CACHE_SIZE = 300 * 1024 * 1024; // 300MB
    private static final long LARGE_CACHE_SIZE = 200 * 1024 * 1024; // 200MB

    public static final int MAX_CONCURRENT_FILES;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        MAX_CONCURRENT_FILES = 50;
    }

    public static int getMaxConcurrent() {
        return MAX_CONCURRENT_FILES;
    }

    public static long getLargeCacheBytes() {
        return LARGE_CACHE_SIZE;
    }
    public static long getMediumCacheBytes() {
        return MEDIUM_CACHE_SIZE;
    }
    public static long getSmallCacheBytes() {
        return SMALL_CACHE_SIZE;
    }
}
