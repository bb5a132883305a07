package com.minovex.preload;

import java.util.concurrent.atomic.AtomicBoolean;

public class PreloadSettings {
    // Global switch for preloading
    public static AtomicBoolean preloadEnabled = new AtomicBoolean(true);
    
    public static volatile boolean lowPowerMode = false;
    
    /**
     * 500 * 1024 = 512000 bytes.
     */
    public static volatile long downloadChunkSize = 500 * 1024;
    
    // Additional configuration options
    public static boolean requireNetwork = false;
    public static boolean ignorePowerSave = false;
    public static int bufferSize = 5 * 1024;
    public static int threadCount = 1;
    /**
     * 2 * 60 * 1000 = 120000 ms. This is the strict minimum gap checked in
     * PreloadManager.shouldPreload.
     */
    public static long preloadIntervalMs = 2 * 60 * 1000; // Default 2 minutes between preload operations
    public static boolean enabledFlag = false;

    /**
     * Apply standard device settings
     */
    public static void applyStandardProfile() {
        lowPowerMode = false;
        downloadChunkSize = 500 * 1024; // 500KB
        requireNetwork = false;
        bufferSize = 5 * 1024; // 5KB
        threadCount = 1;
        preloadIntervalMs = 2 * 60 * 1000L; // 2 minutes
    }

    /**
     * Apply low-end device settings
     */
    public static void applyLowEndProfile() {
        lowPowerMode = true; 
        downloadChunkSize = 10 * 1024L; // 10KB
        requireNetwork = false; 
        bufferSize = 2 * 1024; // 2KB
        // BusinessPreloadTask uses threadCount as a pass limit, not a thread count. 0 allows 2
        // passes over the list, 1 allows 3.
        threadCount = 0;
        preloadIntervalMs = 5 * 60 * 1000L; // 5 minutes
    }

    /**
     * Apply power saving settings
     */
    public static void applyPowerSaveProfile() {
        lowPowerMode = true;
        downloadChunkSize = 10 * 1024L; // 10KB
        requireNetwork = false;
        bufferSize = 10 * 1024; // 10KB
        // With 0, BusinessPreloadTask makes up to 2 passes.
        threadCount = 0;
        // 5 * 60 * 1000 = 300000 ms between preloads.
        preloadIntervalMs = 5 * 60 * 1000L; // 5 minutes
    }
}
