/*
 * Wraps one Chartboost location's full-screen ad as an AdTask by delegating to a ChartBoostAD
 * helper built in the constructor. The listener is set once, so every request of this task reuses
 * the same helper and listener. Its callbacks become the base class load, fail, show, click and
 * close events, and the reward callback goes to the overridable onRewarded.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.chartboost;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Chartboost full-screen ad of one location; an interstitial unless a subclass sets the ad's type
 * to Reward (and reports the reward in onRewarded).
 */
public class ChartboostAdTask extends AdTask {

    /**
     * Created once per task and never replaced; requestAd, showAd and onDestroy all act on it.
     */
    protected ChartBoostAD chartBoostAd;

    public ChartboostAdTask(String location) {
        chartBoostAd = new ChartBoostAD(location);
        chartBoostAd.setListener(new ChartBoostAD.Listener() {
            @Override
            public void onLoaded() {
                // A load reported outside a running request, for example after a timeout, is
                // dropped.
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
                    return;
                }
                markLoaded("");
            }

            @Override
            public void onLoadFailed(String message, int code) {
                // Drops a repeated failure for a request already marked failed.
                if (state == IADTask.ADTask_State.E_FAIL) {
                    return;
                }
                // Stored first, so notifyLoadFailed keeps this error and does not convert one
                // itself.
                recordError(AdErrors.convert(code, message));
                markFailed(message, code);
            }

            @Override
            public void onShown() {
                markShown();
            }

            @Override
            public void onClicked() {
                markClicked("");
            }

            @Override
            public void onRewarded() {
                ChartboostAdTask.this.onRewarded();
            }

            @Override
            public void onClosed() {
                markClosed("");
            }
        });
    }

    /**
     * The video was watched to its end; interstitials have no reward.
     */
    protected void onRewarded() {
    }

    @Override
    public void requestAd() {
        if (chartBoostAd != null) {
            chartBoostAd.load();
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Showing without a loaded ad is reported as a close. The owner's state then returns to
        // None instead of waiting for a show that never comes.
        if (chartBoostAd != null && chartBoostAd.isLoaded()) {
            chartBoostAd.show();
        } else {
            AdLog.log(getName() + " show called without a loaded ad");
            markClosed("not loaded");
        }
    }

    @Override
    public void onDestroy() {
        if (chartBoostAd != null) {
            chartBoostAd.destroy();
        }
    }
}
