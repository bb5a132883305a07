/*
 * Measures free space in the app cache directory and maps it to one of three statuses using
 * CacheLimits thresholds.
 */
package com.minovex.preload.util;

import android.os.StatFs;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.preload.CacheLimits;

import java.io.File;

public class DiskSpaceChecker {

    private static final String TAG = "ColorPreload";

    private static final int DISK_STATUS_HAS_AVAILABLE_SIZE = 1;
    private static final int DISK_STATUS_MEDIUM_SIZE = 2;
    private static final int DISK_STATUS_LOW_SIZE = 3;

    public static int checkStatus() {

        File dir = App.getInstance().getCacheDir();
        // Ensures the directory exists, so that StatFs has a path to query.
        dir.mkdirs();

        String path = dir.getAbsolutePath();
        StatFs statFs = new StatFs(path);

        // Counts blocks available to the app, multiplied by the block size, in bytes.
        long availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();



        // The small limit is checked first. At or below it gives 3, else at or below the medium
        // limit gives 2, else 1.
        if (CacheLimits.getSmallCacheBytes() >= availableBytes) {
            Logger.warn(TAG, "DISK status DANGER!");
            return DISK_STATUS_LOW_SIZE;
        }

        if (CacheLimits.getMediumCacheBytes() >= availableBytes) {
            Logger.warn(TAG, "DISK status LOW!");
            return DISK_STATUS_MEDIUM_SIZE;
        }

        return DISK_STATUS_HAS_AVAILABLE_SIZE;

    }



}
