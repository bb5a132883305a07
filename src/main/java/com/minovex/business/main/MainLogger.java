package com.minovex.business.main;

import com.debug.log.Logger;

/**
 * Log of startup and main-screen milestones (config load, thumbnail preload, local packages).
 */
public class MainLogger {

    private static final String TAG = "MainLogger";

    public static void logEvent(String event) {
        Logger.info(TAG, event);
    }
}
