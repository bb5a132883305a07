// Stand-in for the MoPub SDK (not served by any registry): SDK init. Init finishes at once, on the main thread.
package com.mopub.common;

import android.content.Context;

import com.minovex.stubads.PlainAds;

public class MoPub {
    private static boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        PlainAds.track(context);
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                PlainAds.log("MoPub initialized");
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }
}
