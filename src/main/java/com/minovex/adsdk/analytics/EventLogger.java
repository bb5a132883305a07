package com.minovex.adsdk.analytics;

import android.os.Bundle;

/**
 * Where the config client logs its "adsdk_init" event.
 */
public interface EventLogger {

    void logEvent(String event, Bundle params);
}
