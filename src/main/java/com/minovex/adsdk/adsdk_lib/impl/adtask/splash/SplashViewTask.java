/*
 * Wraps a SplashAdLoader as an ad task. start asks the loader to load, and show and showAdIn hand
 * it a view to render into. The loader reports back through the AdViewListener methods, which
 * become the base task's notify calls. The splashAd flag records whether a show has been reported.
 * cancel clears the flag and reports a close, and destroy tears the loader down and drops it.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.adplatform.splash.SplashAdLoader;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.banner.AdViewListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class SplashViewTask extends AdTask implements AdViewListener {

    private boolean splashAd;
    private SplashAdLoader loader;

    SplashViewTask(Context context, String unitId) {
        loader = new SplashAdLoader(context, unitId);
        loader.setListener(this);
    }


    @Override
    public void start() {
        super.start();
        loader.load();
    }

    @Override
    public void show(Activity act) {
        super.show(act);

        // The target is the view with id adSplash in the given activity's layout.
        View view = act.findViewById(AdResources.AdIds.adSplash);
        loader.show(view);
    }

    @Override
    public void showAdIn(ViewGroup container) {
        loader.show(container);
    }

    @Override
    public void onAdClosed() {
        super.notifyClosed("");
    }

    @Override
    public void onAdExpired() {

    }

    @Override
    public void onAdLoaded() {
        // A load result counts only while a request is pending, and a failure is dropped once the
        // task is already in E_FAIL.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning...." + getTaskName() + "[" + ((Integer) getTaskId()).intValue() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.notifyLoaded("");
    }

    @Override
    public void onAdFailedToLoad(String errorMessage, int errorCode) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning...." + getTaskName() + "[" + ((Integer) getTaskId()).intValue() + "] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        super.notifyLoadFailed(errorMessage, errorCode);
    }

    @Override
    public void onAdShown() {
        // Report only the first event until the ad is closed
        if (!splashAd) {
            splashAd = true;
            super.notifyShown();
        }
    }

    @Override
    public void cancel() {
        // Clearing the flag lets the next onAdShown report a show again.
        splashAd = false;
        super.notifyClosed("");
    }

    @Override
    public void onAdClicked() {
        super.notifyClicked();
    }

    @Override
    public void destroy() {
        super.destroy();
        // cancel runs after the base destroy and still reports a close. The loader is then
        // destroyed and its listener detached, and the null check keeps a second destroy from
        // touching a dropped loader.
        cancel();
        if (loader != null) {
            loader.destroy();
            loader.setListener(null);
        }
        loader = null;
        splashAd = false;
    }
}
