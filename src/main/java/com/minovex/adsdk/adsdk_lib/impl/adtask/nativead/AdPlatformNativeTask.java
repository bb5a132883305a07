/*
 * Runs one native ad through a MoPubNativeAdView from load to display, and waits for the MoPubSdk
 * initializer first when it is still starting up. requestAd reads the initializer state and does
 * one of three things: it fetches at once, it registers this task as an init listener, or it
 * fails. When the task waits, onInitFinished resumes the fetch. The view reports back through
 * NativeAdListener, and each callback becomes the matching AdTask notification. Load results
 * arriving in a state that no longer expects them are dropped. Closing the ad asks the owning ad
 * group to refresh.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubNativeAdView;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubSdk;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.common.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.impl.error.MopubErrorConverter;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class AdPlatformNativeTask extends AdTask implements AdPlatformInitializer.InitListener, NativeAdListener {
    private AdSdkContext adConfig;
    /**
     * Limits click reporting. It is set on the first click and cleared in onAdClosed, so repeated
     * clicks on one displayed ad are reported only once.
     */
    private boolean shown;

    /**
     * Stops requestAd from adding this task as an init listener more than once while the SDK is
     * still initializing.
     */
    private boolean initRequested;

    private MoPubNativeAdView nativeAd;

    public AdPlatformNativeTask(
            Context context,
            String adUnitID,
            int layoutId,
            AdSdkContext adConfig
    ) {
        nativeAd = new MoPubNativeAdView(context, adUnitID, layoutId);

        nativeAd.setListener(this);
        this.adConfig = adConfig;
    }

    @Override
    public void requestAd() {
        super.requestAd();

        final ADPlatformSDKInitState state = MoPubSdk.getInitializer().getInitState();

        // No fetch is made while initializing; onInitFinished makes it once the initializer
        // reports back. Repeated requestAd calls during that time register only once.
        if (state == ADPlatformSDKInitState.Initializing) {
            if (!initRequested) {
                initRequested = true;
                MoPubSdk.getInitializer().addInitListener(this);
            }
        }
        else if (state == ADPlatformSDKInitState.Success) {
            if (nativeAd != null) {
                nativeAd.fetchAd();
            }
        }
        else {
            // Any state other than Initializing or Success counts as a failed init and is reported
            // with code -1. This keeps it apart from the -2 used when a pending init finishes
            // unsuccessfully.
            super.notifyLoadFailed("init failed", -1);
        }
    }

    @Override
    public void onInitFinished(boolean isSuccess) {
        if(!isSuccess) {
            super.notifyLoadFailed("init failed", -2);
            return;
        }
        if(nativeAd != null) nativeAd.fetchAd();
    }

    @Override
    public void show(ViewGroup parentView) {
        super.show(parentView);
        // show must come before destroy, because destroy clears nativeAd and show uses it without
        // a check.
        nativeAd.loadNativeAd(parentView);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (nativeAd != null) {
            // The listener is detached before the view is destroyed, so no late callback reaches
            // this task. Nulling nativeAd turns later fetches from requestAd or onInitFinished
            // into no-ops.
            nativeAd.setListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onAdShown() {
        super.notifyShown();
    }

    @Override
    public void onAdLoaded() {
        // A load callback only counts while the task is Requesting; in any other state it is
        // logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+((Integer) getIndex()).intValue()+"] 回调OnAdLoaded while state != ADTask_State.Requesting");
        }
        else {
            super.notifyLoaded("");
        }
    }

    @Override
    public void onAdFailedToLoad(String internalCode, int errCode) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+ ((Integer) getIndex()).intValue() +"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
        }
        else {
            // The view's own error code is converted and stored before notifyLoadFailed, so the
            // last error is already set when listeners are told.
            setLastError(MopubErrorConverter.toAdError(nativeAd.getErrorCode()));
            super.notifyLoadFailed(internalCode, errCode);
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
        if (!shown) {
            shown = true;
            super.notifyClicked();
        }
    }

    @Override
    public void onAdClosed() {
        shown = false;
        super.notifyClosed("");

        // The group reload happens only after the close has been reported.
        adConfig.getAdGroup().RefreshAD();
    }

    @Override
    public void onAdLeftApplication() {
        super.notifyLeftApplication("");
    }
}
