/*
 * Loads and shows a GDT rewarded video. requestAd builds a new RewardVideoAD on the main thread
 * and starts its load, and GDT's callbacks then move the task's state. A load counts only once the
 * video is cached. The expiry read at onADLoad and the SDK's hasShown flag decide in showAd
 * whether the held ad may still be shown.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

/**
 * Gsdk (Tencent GDT) rewarded video of GsdkTask: the app id comes from the Gsdk platform config
 * ("appKey"), the position id is the unit id. Loaded means the video is cached.
 */
class GsdkInnerTask extends AdTask {

    private final String appId;
    private final String posId;
    private RewardVideoAD rewardVideoAD;
    private long expireAt;

    GsdkInnerTask(JSONObject config, String unitId) {
        // A null config or a missing "appKey" leaves the app id empty. The unit id becomes the
        // position id as given.
        this.appId = config != null ? config.optString("appKey", "") : "";
        this.posId = unitId;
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
        // The current activity is preferred, with the app context as the fallback when there is
        // none.
        Context context = AdListener2.getInstance().getCurrentActivity();
        if (context == null) {
            context = AdListener2.getContext();
        }
        // Each load replaces the previous RewardVideoAD, and expireAt keeps its old value until
        // the new ad's onADLoad.
        rewardVideoAD = new RewardVideoAD(context, appId, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // The null check covers a callback that arrives after onDestroy cleared the field,
                // and expireAt then becomes 0.
                expireAt = rewardVideoAD != null ? rewardVideoAD.getExpireTimestamp() : 0;
            }

            @Override
            public void onVideoCached() {
                // A cached callback that arrives outside Requesting is logged and ignored, so it
                // cannot change a later state.
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调onVideoCached while state != ADTask_State.Requesting");
                    return;
                }
                markLoaded("");
            }

            @Override
            public void onADShow() {
                markShown();
            }

            @Override
            public void onADExpose() {
                markImpression();
            }

            @Override
            public void onReward() {
                notifyRewarded(null, "");
            }

            @Override
            public void onADClick() {
                markClicked("");
            }

            @Override
            public void onVideoComplete() {
                notifyCompleted("");
            }

            @Override
            public void onADClose() {
                markClosed("");
            }

            @Override
            public void onError(AdError error) {
                // Errors that arrive while the task is already failed are ignored, so each failure
                // is recorded once.
                if (state == IADTask.ADTask_State.E_FAIL) {
                    return;
                }
                recordError(AdErrors.convert(error.getErrorCode(), error.getErrorMsg()));
                markFailed(error.getErrorMsg(), error.getErrorCode());
            }
        });
        rewardVideoAD.loadAD();
    }

    @Override
    public void showAd(Activity activity) {
        // With no ad, an ad already shown, or the expiry reached, the display ends at once with a
        // close, so the caller still gets a closing notice. While expireAt is still 0, as before
        // onADLoad, the time test is always true.
        if (rewardVideoAD == null || rewardVideoAD.hasShown() || SystemClock.elapsedRealtime() >= expireAt) {
            AdLog.log(getName() + " show called without a valid ad");
            markClosed("expired");
            return;
        }
        rewardVideoAD.showAD();
    }

    @Override
    public void onDestroy() {
        // Only drops the reference, so a later callback from the old ad finds the field null.
        rewardVideoAD = null;
    }
}
