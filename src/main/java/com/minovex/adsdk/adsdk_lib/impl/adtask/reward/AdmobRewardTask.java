/*
 * Loads and shows rewarded video through the Google Mobile Ads RewardedVideoAd and turns its
 * callbacks into AdTask notifications. The constructor chooses an activity or application context,
 * gets the library's shared rewarded instance, and registers a listener under this ad unit id in
 * RewardedVideoListenerRegistry. That listener hands each event to a handle method. requestAd
 * first checks the ad worker thread count, records the unit id in currentUnitId, and then starts
 * the load. A static count of live tasks decides when destroy also destroys the shared instance.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdmobHelper;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;
import com.minovex.adsdk.adsdk_lib.impl.util.ThreadCounter;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdmobRewardTask extends AdTask {

    private Context context;
    /**
     * Counts tasks constructed and not yet destroyed; destroy releases the shared ad instance when
     * the count drops to zero. Example: with two tasks alive, the first destroy leaves 1 and keeps
     * the instance, and the second brings it to 0 and destroys it.
     */
    private static int instanceCount;

    RewardedVideoAd rewardedVideoAd = null;
    String adUnitId = "";
    String testDeviceId = "";
    long threadId = 0;

    // ad unit id of the most recent load request
    static String currentUnitId = "";
    /**
     * Returns the unit id stored by the latest requestAd that passed the thread check, or an empty
     * string if there has been none.
     */
    public static String getCurrentUnitId() {
        return currentUnitId;
    }

    public AdmobRewardTask(AdPlatformRegistry adPlatformRegistry, String adUnitId, String testDeviceId) {
        this.adUnitId = adUnitId;
        this.testDeviceId = testDeviceId;

        Context cxt = AdListener2.getAppContext();
        // When AdmobHelper asks for an activity context, the registry's current activity is used
        // only if it exists and is not destroyed. Otherwise the application context is kept.
        if(AdmobHelper.useActivityContext(cxt)) {
            Activity activity = adPlatformRegistry.getCurrentActivity();
            if (activity != null && !activity.isDestroyed()) {
                cxt = activity;
            }
        }
        // Kept so destroy passes the same context to RewardedVideoAd.destroy.
        this.context = cxt;
        // The Mobile Ads library returns one shared instance here, which is why instanceCount
        // governs its destruction.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(cxt);
        ++instanceCount;
        threadId = Thread.currentThread().getId();
        registerListener(true);
    }

    /**
     * Stores the listener in RewardedVideoListenerRegistry under this task's ad unit id; false
     * stores null for that id. It does nothing once rewardedVideoAd is null, as after destroy.
     */
    private void registerListener(boolean enabled) {
        if (rewardedVideoAd != null) {
            if (enabled) {
                RewardedVideoListenerRegistry.getInstance().setListener(adUnitId, new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        AdmobRewardTask.this.handleRewarded(rewardItem);
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        AdmobRewardTask.this.handleVideoStarted();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AdmobRewardTask.this.handleAdClosed();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        AdmobRewardTask.this.handleAdLeftApplication();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        // The numeric code is turned into a message by AdmobErrorConverter, and
                        // both are passed on.
                        AdmobRewardTask.this.handleAdFailedToLoad(AdmobErrorConverter.getErrorMessage(i), i);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        AdmobRewardTask.this.handleAdLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        AdmobRewardTask.this.handleAdOpened();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }
                });

            } else {
                RewardedVideoListenerRegistry.getInstance().setListener(adUnitId, null);
            }
        }
    }

    @Override
    public void requestAd() {
        super.requestAd();

        ThreadCounter counter = new ThreadCounter();
        // Loading is refused when AdmobHelper reports too many ad worker threads. The count is
        // logged and failure is reported with code 0, and currentUnitId is left unchanged.
        if (!AdmobHelper.checkAdWorkerThreads(counter)) {
            AdLog.log("[admob] checkAdWorkerThreads return faiure: thread count " + counter.count);
            notifyLoadFailed("too many adworker threads!", 0);
            return;
        }

        // Recorded before the load starts, even when rewardedVideoAd is null and no load follows.
        currentUnitId = adUnitId;

        if (rewardedVideoAd != null) {
            AdRequest.Builder adRequest = new AdRequest.Builder();

            if (!TextUtils.isEmpty(testDeviceId)) {
                AdLog.log("[admob] addTestDevice: " + testDeviceId);
                adRequest.addTestDevice(testDeviceId);
            }

            rewardedVideoAd.loadAd(adUnitId, adRequest.build());
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        registerListener(false);

        --instanceCount;
        // Only the last live task destroys the shared instance. The count is reset to 0, so a
        // repeated destroy that takes it below zero does not carry over.
        if (instanceCount <= 0) {
            // the shared rewarded video instance is destroyed with the last task
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(context);
            }
            instanceCount = 0;
        }

        // Cleared here so a second destroy skips both the listener removal and the instance
        // destroy.
        context = null;
        rewardedVideoAd = null;
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);

        if (rewardedVideoAd != null) {
            // Shown is reported right after show() is called, not from an ad callback.
            rewardedVideoAd.show();
            super.notifyShown();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }


    public void handleAdLoaded() {
        // Only a load during Requesting is reported; a late one is logged and ignored.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+((Integer) getIndex()).intValue()+"] HandleRewardBasedVideoLoaded while state != ADTask_State.Requesting");
        }
        else {
            Thread.currentThread().getId();

            super.notifyLoaded("");
        }
    }

    public void handleAdFailedToLoad(String internalCode, int errCode) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning.." + ".." + getName()
                    + "["+ ((Integer) getIndex()).intValue() +"] HandleRewardBasedVideoFailedToLoad while state == ADTask_State.E_FAIL");
        }
        else {
            Thread.currentThread().getId();

            // The converted error is stored before notifying, so listeners can read it.
            setLastError(AdmobErrorConverter.toAdError(internalCode, errCode));

            super.notifyLoadFailed(internalCode, errCode);
        }
    }

    public void handleAdOpened() {
        Thread.currentThread().getId();
    }

    public void handleVideoStarted() {
    }

    public void handleAdClosed() {
        Thread.currentThread().getId();

        super.notifyClosed("");
    }

    public void handleRewarded(RewardItem rewardItem) {
        Thread.currentThread().getId();

        // The reward item goes with its class name, or with an empty string when the item is null.
        super.notifyRewarded(rewardItem, (null==rewardItem ? "" : rewardItem.getClass().getName()));
    }

    public void handleAdClicked() {
        super.notifyClicked();
    }

    public void handleAdLeftApplication() {
        // Leaving the application is first reported as a click, then as its own event.
        handleAdClicked();

        super.notifyLeftApplication("");
    }
}
