/*
 * Routes the game's ad calls to the Meta ad SDK. init must run first with an Activity: it reads
 * the app key from the "m233" placement map and initialises MetaAdApi with the Application.
 * Full-screen, timing, banner and insert calls then delegate to MetaRewardAd, MetaBannerAd and
 * MetaInsertAd. showRewardAd adapts the SDK's video callback to the game's RewardLister and
 * reports each outcome to UmMgr.
 */
package com.yd.sdk.m233ad.meta;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;
import com.yd.sdk.api.BannerLister;
import com.yd.sdk.api.FullScreenLister;
import com.yd.sdk.api.RewardLister;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

public class MetaChannel {

    private Context context;

    public void init(Activity context) {
        this.context = context;
        // The looked-up value is cast to String, so a non-string entry under "app_key" throws
        // ClassCastException here.
        String app_key = (String) PlacementIdUtil.getPlacements(context, "m233").get("app_key");
        // Success and failure are only logged; nothing is retried, and later show calls go ahead
        // either way.
        MetaAdApi.get().init((context.getApplication()), app_key, new InitCallback() {
            @Override
            public void onInitSuccess() {
                LogUtils.d("MyMetaAd onInitSuccess");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                LogUtils.d(String.format("onInitFailed: code: %1d,  msg: %2s", code, msg));
            }
        });
    }


    /**
     * Takes the same path as showFullRewardAd: both request the full-screen video through
     * MetaRewardAd.showFullVideo and differ only by this log line.
     */
    public void showFullRewardNoCollAd(FullScreenLister noCollAdLister) {
        LogUtils.d("showFullAd");
        MetaRewardAd.showFullVideo(noCollAdLister);
    }

    public void showFullRewardAd(FullScreenLister collAdLister) {
        MetaRewardAd.showFullVideo(collAdLister);
    }

    public void showRewardAd(RewardLister rewardLister) {
        LogUtils.d("调用 meta视频显示接口");
        // Each SDK event is forwarded to the matching RewardLister method only when a listener was
        // given, so null is accepted.
        MetaRewardAd.showRewardAd(context, new IAdCallback.IVideoIAdCallback() {

            @Override
            public void onAdClickSkip() {
                LogUtils.d("MetaAdApi", "onAdClickSkip");
                if(rewardLister!=null){
                    rewardLister.onSkippedVideo();
                }
            }

            @Override
            public void onAdReward() {
                LogUtils.d("MetaAdApi", "onAdReward");
                if(rewardLister!=null){
                    rewardLister.onRewardComplete();
                }
                // Reward analytics get "1" as the second argument here, when a reward is granted,
                // and "0" in onAdShowFailed.
                UmMgr.getInstance().sendShowReward("1", "1");
            }

            // Both close overloads forward to OnRewardClose, so the listener gets the same notice
            // whichever one the SDK invokes.
            @Override
            public void onAdClose(Boolean aBoolean) {
                LogUtils.d("MetaAdApi", "onAdClose");
                if(rewardLister!=null){
                    rewardLister.OnRewardClose();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.d("MetaAdApi", "onAdShow");
                if(rewardLister!=null){
                    rewardLister.onRewardShow();
                }
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                LogUtils.d("MetaAdApi", "onAdShowFailed： " + msg);
                if(rewardLister!=null){
                    rewardLister.OnRewardFail();
                }
                if("uninitialized verification".equals(msg)){
                }else if("version not support".equals(msg)){
                }else if("ad load timeout".equals(msg)){
                }
                UmMgr.getInstance().sendShowReward("1", "0");
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
                if(rewardLister!=null){
                    rewardLister.onRewardClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.d("MetaAdApi", "onAdClose");
                if(rewardLister!=null){
                    rewardLister.OnRewardClose();
                }
            }
        });
    }

    public void showTimingAd() {
        // Passes no listener, so this video's failure and close events are only logged and
        // reported to UmMgr.
        MetaRewardAd.showFullVideo(null);
    }


    /**
     * Empty: MetaRewardAd requests the video only when showRewardAd runs.
     */
    public void loadRewardAd() {
    }

    public void showBannerAd(BannerLister bannerLister) {

        MetaBannerAd.showBannerAd(bannerLister);
    }


    public void showInsertAd() {
        MetaInsertAd.showIntertAd();
    }

    public void hideBanner() {
        // Also cancels MetaBannerAd's one-minute refresh.
        MetaBannerAd.hideBanner();
    }
}
