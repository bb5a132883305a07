/*
 * Adapts an AdMobNativeAd helper to AdTask. The task is itself the helper's NativeAdListener, so
 * the helper's callbacks arrive as the onAd* methods and go on to the base class events. requestAd
 * asks the helper to fetch, and show hands a container and the task name to the helper's loadAd.
 * destroy detaches the listener before destroying the helper. A close also asks the context's ad
 * group to refresh.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobNativeAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.common.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Native task backed by AdMobNativeAd (the AdMob SDK needs no init step).
 */
class AdmobNativeAdTask extends AdTask implements NativeAdListener {
    private final AdSdkContext adConfig;
    /**
     * Set to null by destroy; every use checks for null, so calls after destroy do nothing here.
     */
    private AdMobNativeAd nativeAd;
    /**
     * Limits click reports to one per display; reset on close.
     */
    private boolean clicked;

    AdmobNativeAdTask(Context context, String adUnitID, int layoutId, AdSdkContext adConfig) {
        this.adConfig = adConfig;
        nativeAd = new AdMobNativeAd(context, adUnitID, layoutId);
        nativeAd.setListener(this);
    }

    @Override
    public void requestAd() {
        super.requestAd();
        if (nativeAd != null) {
            nativeAd.fetchAd();
        }
    }

    @Override
    public void show(Activity activity) {
        // The base show marks the task as showing even if no ad parent view is found below.
        super.show(activity);
        // Looks up the fixed ad parent id in the activity; if it is missing or not a ViewGroup,
        // nothing is drawn.
        View root = activity.findViewById(AdResources.AdIds.adParent);
        if (root instanceof ViewGroup && nativeAd != null) {
            nativeAd.loadAd(root, getName());
        }
    }

    @Override
    public void show(ViewGroup parentView) {
        super.show(parentView);
        if (nativeAd != null) {
            nativeAd.loadAd(parentView, getName());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            // Detaches this task as the helper's listener before the helper is destroyed.
            nativeAd.setListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onAdLoaded() {
        // A load outside a running request, for example after a timeout, is only logged.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.notifyLoaded("");
    }

    @Override
    public void onAdFailedToLoad(String internalCode, int errCode) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        // The AdMob-specific error is stored first, so notifyLoadFailed keeps it rather than
        // converting the code itself.
        setLastError(AdmobErrorConverter.toAdError(internalCode, errCode));
        super.notifyLoadFailed(internalCode, errCode);
    }

    @Override
    public void onAdShown() {
        super.notifyShown();
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
        if (!clicked) {
            clicked = true;
            super.notifyClicked();
        }
    }

    @Override
    public void onAdClosed() {
        clicked = false;
        super.notifyClosed("");
        // After the base close has set the state to None, the group is asked to refresh so the
        // slot can get a new ad.
        adConfig.getAdGroup().RefreshAD();
    }

    @Override
    public void onAdLeftApplication() {
        super.notifyLeftApplication("");
    }
}
