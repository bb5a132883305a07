/*
 * Loads and shows an AdMob interstitial for one unit id. requestAd builds a new InterstitialAd on
 * the main thread and starts its load. The ad's listener turns AdMob callbacks into state changes
 * and notices, and showAd shows the ad only once it is loaded.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Full-screen AdMob ad built from the unit id alone (SimpleAdTask): the AdMob interstitial. A new
 * InterstitialAd is made for every request, since a shown one cannot be loaded again.
 */
class SimpleInnerTask extends AdTask {

    private final String unitId;
    private InterstitialAd interstitialAd;

    SimpleInnerTask(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void requestAd() {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                load();
            }
        });
    }

    private void load() {
        // The SDK's activity is tried first, and the app context second.
        Context context = AdListener2.getInstance().getActivity();
        if (context == null) {
            context = AdListener2.getContext();
        }
        // The new ad replaces the field, so the previous one is no longer reachable for show or
        // destroy.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A load callback that arrives outside Requesting is logged and ignored, so it
                // cannot change a later state.
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
                    return;
                }
                markLoaded("");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Once the task has failed, further failures are ignored, so each error is
                // recorded once.
                if (state == IADTask.ADTask_State.E_FAIL) {
                    return;
                }
                // The AdMob code becomes one message, used for both the recorded AdError and the
                // failure report.
                String message = AdmobErrorConverter.getErrorMessage(errorCode);
                recordError(AdmobErrorConverter.toAdError(message, errorCode));
                markFailed(message, errorCode);
            }

            @Override
            public void onAdOpened() {
                markShown();
            }

            @Override
            public void onAdClicked() {
                markClicked("");
            }

            @Override
            public void onAdLeftApplication() {
                notifyLeftApplication("");
            }

            @Override
            public void onAdClosed() {
                markClosed("");
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showAd(Activity activity) {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                // Showing without a loaded ad ends the display with a "not loaded" close, so the
                // caller still gets a closing notice.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    AdLog.log(getName() + " show called without a loaded ad");
                    markClosed("not loaded");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Clearing the listener first means a late callback from this ad no longer reaches the
            // task.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }
}
