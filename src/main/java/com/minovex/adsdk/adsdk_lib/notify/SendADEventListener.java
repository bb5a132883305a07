package com.minovex.adsdk.adsdk_lib.notify;

import android.os.Bundle;

/**
 * Receives the SDK's own analytics events (installed by AdManager.init).
 */
public interface SendADEventListener {

    void sendEvent(String event, Bundle params);

    void setUserProperties(String key, String value);
}
