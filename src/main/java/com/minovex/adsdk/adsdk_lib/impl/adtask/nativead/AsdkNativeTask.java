/*
 * Drives one native ad through an AsdkNativeAd. requestAd starts the fetch, either show method
 * hands the ad a container view, and the ad's NativeAdListener callbacks become AdTask
 * notifications. Load callbacks are accepted only in the states that expect them, and clicks are
 * reported once per display. Closing the ad asks the owning ad group to refresh.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tapgames.coloringtap.R;
import com.minovex.adsdk.adsdk_lib.adplatform.asdk.AsdkNativeAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerMetrics;
import com.minovex.adsdk.adsdk_lib.impl.common.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class AsdkNativeTask extends AdTask implements NativeAdListener {
    private AdSdkContext adConfig;

    /**
     * Set on the first onAdClicked and cleared by onAdClosed and destroy, so only one click is
     * reported per displayed ad.
     */
    private boolean initRequested = false;
    private AsdkNativeAd nativeAd;

    public AsdkNativeTask(Context context, String adUnitID, AdSdkContext adConfig, BannerMetrics bannerMetrics) {

        nativeAd = new AsdkNativeAd(context, adUnitID, bannerMetrics);
        this.adConfig = adConfig;
        nativeAd.setListener(this);
    }

    @Override
    public void requestAd() {
        super.requestAd();

        // The fetch starts at once with no init check, and its result arrives through onAdLoaded
        // or onAdFailedToLoad.
        nativeAd.fetchAd();
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        // The container is looked up by a fixed id in the activity's current layout, so that
        // layout must contain a view with that id.
        View nativeRoot = activity.findViewById(R.id.adParent);
        nativeAd.show(nativeRoot);
    }

    @Override
    public void show(ViewGroup nativeRoot) {
        super.show(nativeRoot);

        nativeAd.show(nativeRoot);
    }


    @Override
    public void onAdShown() {
        super.notifyShown();
        Log.e("tag", "onAdShow");
    }

    @Override
    public void onAdLoaded() {
        // Load callbacks outside Requesting are logged and ignored, so a task that has finished or
        // been reset is not marked loaded.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+ ((Integer) getIndex()).intValue() +"] 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        } else {
            Thread.currentThread().getId();

            super.notifyLoaded("");
        }
    }

    @Override
    public void onAdFailedToLoad(String internalCode, int errCode) {
        // A failure arriving after the task has already failed is logged and dropped, so the
        // failure is never reported twice.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+ ((Integer) getIndex()).intValue() +"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        } else {
            super.notifyLoadFailed(internalCode, errCode);
        }
    }

    @Override
    public void onAdOpened() {
        Log.e("tag", "onAdOpened");
    }

    @Override
    public void onAdClicked() {
        if (!initRequested) {
            initRequested = true;
            super.notifyClicked();
        }
    }

    @Override
    public void onAdClosed() {
        initRequested = false;
        super.notifyClosed("");
        Log.e("tag", "onAdClosed");

        adConfig.getAdGroup().RefreshAD();
    }

    @Override
    public void onAdLeftApplication() {
        super.notifyLeftApplication("");
    }

    @Override
    public void destroy() {
        super.destroy();

        if (nativeAd != null) {
            nativeAd.setListener(null);
            nativeAd.destroy();
        }
        // Cleared outside the null check, so calling destroy again does no harm.
        nativeAd = null;
        initRequested = false;
    }
}
