/*
 * Starts the MoPub SDK once through a shared AdPlatformInitializer and reports the result to its
 * listeners. The log level follows AdSdkManager.logDisabled, and rewarded-video setup only happens
 * when init was given an Activity.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.app.Activity;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdTaskHelper;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubRewardedVideoManager;

public class MoPubSdk {
    /**
     * Set only after MoPub finishes starting with an Activity context; initRewardedVideo skips its
     * work once this is true.
     */
    public static boolean initialized = false;
    private static SdkConfiguration sdkConfiguration;

    static void onInitComplete(boolean success) {
        completeInit(success);
    }

    static AdPlatformInitializer initializer = new AdPlatformInitializer();

    public static AdPlatformInitializer getInitializer() {
        return initializer;
    }

    public static void init(Context context, String adUnitId) {

        // Repeated calls while starting or after success return here without touching MoPub.
        if (!initializer.startInit()) {
            return;
        }
        MoPubLog.LogLevel logLevel = AdSdkManager.logDisabled ? MoPubLog.LogLevel.NONE : MoPubLog.LogLevel.DEBUG;
        sdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                .withLogLevel(logLevel)
                .build();
        boolean supportRewardedVideo = context instanceof Activity;

        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            /**
             * Callback which will be triggered when initialization finishes.
             */
            @Override
            public void onInitializationFinished() {
                AdLog.log("MoPub sdk onInitializationFinished");

                // With any other context, AdTaskHelper is not told and initialized stays false.
                if (supportRewardedVideo) {
                    AdTaskHelper.onMoPubInitialized();
                    initialized = true;
                }

                // Success is reported whatever the context, and this file never reports failure.
                onInitComplete(true);
            }
        });
    }


    public static void initRewardedVideo(Activity activity) {
        if (initialized) {
            return;
        }
        // Needs init to have run first, since sdkConfiguration is only set there.
        MoPubRewardedVideoManager.init(activity, sdkConfiguration.getMediationSettings());

    }

    private static void completeInit(boolean success) {
        initializer.finishInit(success);
    }
}
