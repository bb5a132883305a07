/*
 * Loads and shows a MoPub rewarded video for one ad unit and turns MoPub's callbacks into the base
 * task's notify calls. start checks the shared MoPub initializer. While it is still initializing,
 * the task registers as an init listener and waits for onInitFinished. On success it loads at
 * once; on any other state it fails. loadVideo first sets up rewarded video with the current
 * activity if MoPub is not yet marked initialized, then requests the ad. The constructor registers
 * the task with AdTaskHelper under its unit id, and destroy unregisters it.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.util.Log;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubSdk;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.MopubErrorConverter;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubRewardTask extends AdTask  implements AdPlatformInitializer.InitListener, MoPubRewardedVideoListener {

    private String adUnitId;
    /**
     * Set once the task has subscribed to init completion, so a repeated start while still
     * initializing does not add the same listener twice.
     */
    private boolean initRequested;

    public MoPubRewardTask (String unitId) {
        adUnitId = unitId;
        AdTaskHelper.register(adUnitId, this);
    }

    @Override
    public void start() {
        super.start();
        ADPlatformSDKInitState initState = MoPubSdk.getInitializer().getInitState();
        if ( initState  == ADPlatformSDKInitState.Initializing ) {
            // Wait for the SDK to finish initializing, registering only once
            if (!initRequested) {
                initRequested = true;
                MoPubSdk.getInitializer().addInitListener(this);
            }
        } else if (initState == ADPlatformSDKInitState.Success) {
            loadVideo();
        } else {
            // Any state other than Initializing or Success fails at once with code -1.
            // onInitFinished uses -2 and loadVideo uses -3, so the code shows which step failed.
            super.notifyLoadFailed("init failed", -1);
        }
    }

    @Override
    public void onInitFinished(boolean success) {
        if (success) {
            loadVideo();
        } else {
            super.notifyLoadFailed("init failed", -2);
        }
    }

    private void loadVideo() {
        // MoPubSdk.initialized is a static flag. When it is false, rewarded video is set up first,
        // and that needs a current activity; without one the load fails and returns before any
        // request.
        if (!MoPubSdk.initialized) {
            Activity topActivity = AdListener2.getInstance().getCurrentActivity();
            if (topActivity != null) {
                MoPubSdk.initRewardedVideo(topActivity);
            } else {
                super.notifyLoadFailed("activity is null, reward init failed", -3);
                Log.e("RewardMoPubView","activity is null, reward init failed");
                return;
            }
        }
        // The result arrives later through onRewardedVideoLoadSuccess or
        // onRewardedVideoLoadFailure.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    @Override
    public void show(Activity act) {
        super.show(act);
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
        // notifyShown is sent right after the show request, not on onRewardedVideoStarted, which
        // only logs.
        super.notifyShown();
    }

    // Marks the task as ready once MoPub reports a cached video
    private boolean hasVideoReady() {
        boolean ready = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
        if (ready) {
            state = IADTask.ADTask_State.S_OK;
        }
        return ready;
    }

    @Override
    public IADTask.ADTask_State getState() {
        // Each getState call polls MoPub, so a cached video moves the task to S_OK even without a
        // load callback. The poll only ever sets S_OK and never moves the state back.
        hasVideoReady();
        return  super.getState();
    }

    @Override
    public void destroy() {
        super.destroy();
        AdTaskHelper.unregister(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        // A load success counts only while a request is pending, so late or repeated MoPub
        // callbacks do not report a second load.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning...." + getTaskName() + "[" + ((Integer) getTaskId()).intValue() + "] RewardedVideoAdDidLoad while state != ADTask_State.Requesting");
            return;
        }
        super.notifyLoaded("");
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        // A failure for a task already in E_FAIL is dropped. Otherwise the MoPub code is converted
        // for setError, and its name and int code go to notifyLoadFailed.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning...." + getTaskName() + "[" + ((Integer) getTaskId()).intValue() + "] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }

        setError(MopubErrorConverter.convert(errorCode));
        super.notifyLoadFailed(errorCode.toString(), errorCode.getIntCode());
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        Log.e("MopubReward","onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        Log.e("MopubReward","onRewardedVideoPlaybackError");
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        super.notifyClicked();
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        super.notifyClosed("");
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
         // The MoPub reward object is passed on together with its class name.
         super.notifyRewarded(reward, MoPubReward.class.getName());

        Log.e("MopubReward","onRewardedVideoCompleted");
    }
}
