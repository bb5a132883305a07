/*
 * Measures the seconds from startTiming to the first reportScanTime and logs that value once.
 * Pictures that already have saved blocks in ColorWorkStore are skipped. cancelTiming, or a first
 * report, blocks further reports until startTiming runs again.
 */
package com.minovex.analyze;

import com.debug.log.Logger;
import com.minovex.business.color.cache.ColorWorkStore;

public class MainPicScanTimer {

    private long startTime;

    private boolean scanReported;

    public void startTiming() {
        scanReported = false;
        startTime = System.currentTimeMillis();
    }

    public void cancelTiming() {
        scanReported = true;
    }

    public void reportScanTime(String picId) {
        if (scanReported) {
            return;
        }
        scanReported = true;
        boolean hasArchivedBlocks = ColorWorkStore.hasBlocks(picId);
        if (!hasArchivedBlocks) {
            // Integer division truncates, so 2,900 ms gives 2 seconds. Without a prior
            // startTiming, startTime is 0 and the result is the current epoch time in seconds.
            long cost = (System.currentTimeMillis() - startTime) / 1000 ;
            Logger.debug("MainPicScanTimeAnl", "spend second = " + cost);
            PbnAnalyze.ScanPictureTime.logClickPicture(cost);
        } else {
            Logger.debug("MainPicScanTimeAnl", "archived picture clicked, stop analyze");
        }

    }

    public void reset() {
    }
}
