/*
 * Reports MoPub readiness and starts the SDK's initialisation when it is not done yet. On the main
 * thread the result is initSdk's. On any other thread initSdk is posted to the main thread and
 * true is returned at once, without waiting for it.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.os.Looper;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubSdk;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.mopub.common.MoPub;

class MoPubPlatform extends AdEventDispatcher {

    public MoPubPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean isReady(final AdPlatformRegistry registry) {
        if (MoPub.isSdkInitialized()) {
            return true;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    initSdk(registry);
                }
            });
        } else {
            return initSdk(registry);
        }
        // The posted initSdk result is discarded, so even a missing SDK key reports true from a
        // background thread.
        return true;
    }

    /**
     * Skips work once the wrapper reports Success. Otherwise it returns false on an empty key, or
     * starts MoPubSdk.init with the registry's context when it has one, else AdListener2's, and
     * returns true as soon as init is called.
     */
    private boolean initSdk(AdPlatformRegistry registry) {
        if (MoPubSdk.getInitializer().getInitState() != ADPlatformSDKInitState.Success) {
            String sdkKey = getSdkKey();
            if (sdkKey.length() <= 0) {
                AdLog.log("error: mopub init without sdk key!");
                return false;
            }

            Context context = AdListener2.getContext();
            if (registry.getContext() != null) {
                context = registry.getContext();
            }

            MoPubSdk.init(context, sdkKey);
            return true;
        }

        return true;
    }
}
