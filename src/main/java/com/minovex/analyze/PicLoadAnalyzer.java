/*
 * Collects the steps of one picture load as keys with empty values in a Bundle, and logs the
 * Bundle as a LoadPicScreen event on flush. onLoadPicStart begins a new Bundle, and the download,
 * load and cancel callbacks add keys to it. Methods are synchronized on the instance. Before the
 * first onLoadPicStart, every callback and flush does nothing.
 */
package com.minovex.analyze;

import android.os.Bundle;

public class PicLoadAnalyzer {

    private static volatile PicLoadAnalyzer sInstance;

    private Bundle loadBundle;

    /**
     * Double-checked locking: the volatile field ensures other threads see a fully built instance.
     */
    public static PicLoadAnalyzer getInstance() {
        if (sInstance == null) {
            synchronized (PicLoadAnalyzer.class) {
                if (sInstance == null) {
                    sInstance = new PicLoadAnalyzer();
                }
            }
        }
        return sInstance;
    }

    public synchronized void onLoadPicStart() {
        // Replaces any previous bundle, dropping keys that were never flushed.
        loadBundle = new Bundle();
        loadBundle.putString("load_pic", "");
    }

    public synchronized void onPicLoadIdle() {

    }

    public synchronized void onPicDownloaded(boolean success) {
        if (loadBundle != null) {
            if (success) {
                loadBundle.putString("down_success", "");
            } else {
                loadBundle.putString("down_failed", "");
            }
        }
    }

    public synchronized void onPicLoaded(boolean success) {
        if (loadBundle != null) {
            if (success) {
                loadBundle.putString("load_success", "");
            } else {
                loadBundle.putString("load_failed", "");
            }
        }
    }

    public synchronized void onPicCancelled() {
        if (loadBundle != null) {
            loadBundle.putString("cancel", "");
        }
    }

    /**
     * The bundle is not cleared after logging, so another flush before the next onLoadPicStart
     * logs the same keys again.
     */
    public synchronized void flushPicLoad() {
        if (loadBundle != null) {
            PbnAnalyze.LoadPicScreen.logEvent(loadBundle);
        }
    }


}
