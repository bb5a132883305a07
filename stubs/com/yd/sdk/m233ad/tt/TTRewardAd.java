// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): Pangle (CSJ)
// rewarded video from the "csj" ad_reward_video placement. It loads on construction and again after
// each close, and passes the video events to the RewardLister given to showAd.
package com.yd.sdk.m233ad.tt;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.yd.sdk.api.RewardLister;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

public class TTRewardAd {

    private final TTChannel channel;
    private final TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    private RewardLister mRewardLister;
    private boolean loading;

    public TTRewardAd(TTChannel channel) {
        this.channel = channel;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(channel.getContext());
        load();
    }

    public void load() {
        if (loading || mttRewardVideoAd != null) {
            return;
        }
        loading = true;
        int width = channel.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = channel.getContext().getResources().getDisplayMetrics().heightPixels;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_reward_video"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(1)
                .setUserID("user123")
                .setOrientation(width >= height ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                LogUtils.d("TT reward load error:code:" + code + ", message:" + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                loading = false;
                LogUtils.d("TT reward loaded");
                mttRewardVideoAd = ad;
                bindListener(ad);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    private void bindListener(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (mRewardLister != null) {
                    mRewardLister.onRewardShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (mRewardLister != null) {
                    mRewardLister.onRewardClick();
                }
            }

            @Override
            public void onAdClose() {
                if (mRewardLister != null) {
                    mRewardLister.OnRewardClose();
                }
                load();
            }

            @Override
            public void onVideoComplete() {
                LogUtils.d("TT reward video complete");
            }

            @Override
            public void onVideoError() {
                if (mRewardLister != null) {
                    mRewardLister.OnRewardFail();
                }
                UmMgr.getInstance().sendShowReward("1", "0");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                if (!rewardVerify) {
                    return;
                }
                if (mRewardLister != null) {
                    mRewardLister.onRewardComplete();
                }
                UmMgr.getInstance().sendShowReward("1", "1");
            }

            @Override
            public void onSkippedVideo() {
                if (mRewardLister != null) {
                    mRewardLister.onSkippedVideo();
                }
            }
        });
    }

    /** Without a loaded ad the lister hears OnRewardFail and a new load starts. */
    public void showAd(RewardLister rewardLister) {
        mRewardLister = rewardLister;
        TTRewardVideoAd ad = mttRewardVideoAd;
        if (ad == null) {
            LogUtils.d("TT reward not ready");
            if (rewardLister != null) {
                rewardLister.OnRewardFail();
            }
            UmMgr.getInstance().sendShowReward("1", "0");
            load();
            return;
        }
        // An ad plays once; the next one is loaded when this one closes.
        mttRewardVideoAd = null;
        ad.showRewardVideoAd(channel.getContext());
    }
}
