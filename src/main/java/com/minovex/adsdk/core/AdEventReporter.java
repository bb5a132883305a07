package com.minovex.adsdk.core;

import android.os.Bundle;

/**
 * Receives the analytics events of the ad SDK (set with AdSdkConfig.Builder.setEventReporter).
 */
public interface AdEventReporter {

    void onEvent(String event, Bundle bundle);
}
