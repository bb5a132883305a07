/*
 * Requests and plays a bytedance reward-video ad as the full-screen ad, keeping at most one ready
 * ad in mttRewardVideoAd. The constructor creates the loader, adds an overlay container to the
 * channel's Activity and starts the first load. When an ad arrives, its interaction listener is
 * attached; show plays the ad and clears the field, and closing or skipping the video calls load
 * again for the next one. Analytics go to UmMgr, and outcomes go to the FullScreenLister saved by
 * the last show(FullScreenLister).
 */
package com.yd.sdk.m233ad.tt;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.yd.sdk.api.FullScreenLister;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

public class TTFullScreen {

    private TTChannel channel;
    private RelativeLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Read by the ad listener when each event fires, not when the ad loaded, so it reflects the
     * latest show(FullScreenLister) call; it may be null.
     */
    private FullScreenLister mFullScreenLister;

    public TTFullScreen(TTChannel mContext) {
        //step2:创建TTAdNative对象,用于调用广告请求接口
        this.channel = mContext;
        initTTSDKConfig();
        // Loading in the constructor lets an ad be ready before the first show; a show called
        // before it arrives only logs.
        load();

    }


    private void initTTSDKConfig() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(channel.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mExpressContainer = new RelativeLayout(channel.getContext());
        mExpressContainer.setGravity(Gravity.TOP);
        channel.getContext().addContentView(mExpressContainer, layoutParams);
    }

    public void load() {
        LogUtils.d("load");
        DisplayMetrics dm = channel.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int orientation = TTAdConstant.VERTICAL;
        // Orientation follows the screen's pixel size: 1920x1080 gives HORIZONTAL, 1080x2340 gives
        // VERTICAL, and a square screen counts as HORIZONTAL.
        if (screenWidth >= screenHeight) {
            orientation = TTAdConstant.HORIZONTAL;
        }
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId((String) PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_full_video"))
                .setSupportDeepLink(true)
                .setAdCount(2) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(screenWidth, screenHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(1080, 1920)//这个参数设置即可，不影响模板广告的size
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setOrientation(orientation)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setMediaExtra("media_extra") //附加参数，可选
                .build();

        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.d("reward load error:code:" + code + ", message:" + message);

            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.d("rewardVideoAd video cached");

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // This cache callback also stores the ad it receives, replacing whatever
                // onRewardVideoAdLoad set.
                mttRewardVideoAd = ttRewardVideoAd;
                LogUtils.d("new rewardVideoAd video cached");

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtils.d("rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                // The listener is attached to each loaded ad, so every ad object reports through
                // it.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onVideoError() {
                        LogUtils.d("TT Video Error");
                        if (mFullScreenLister != null)
                            mFullScreenLister.OnFullScreenFail();
                        // sendShowFullReward gets "0" as its second argument for a video error and
                        // "1" on close.
                        UmMgr.getInstance().sendShowFullReward("1", "0");
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping requests the next ad right away.
                        load();
                        LogUtils.d("TT Skipped Video 点击跳过");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.d("rewardVideoAd show");

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.d("tt onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        UmMgr.getInstance().sendShowFullReward("1", "1");
                        if (mFullScreenLister != null)
                            mFullScreenLister.OnFullScreenClose();
                        // Loads the next ad after close, since show cleared the stored one.
                        load();
                        LogUtils.d("TT Ad Close");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.d("TT Video Complete");

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    }
                });

            }
        });
    }


    public void show(FullScreenLister fullScreenLister) {

        if (mttRewardVideoAd != null) {
            LogUtils.d("show full ");
            mFullScreenLister = fullScreenLister;
            mttRewardVideoAd.showRewardVideoAd(channel.getContext());
            // Cleared so the same ad is never played twice; the next ad arrives only through load.
            mttRewardVideoAd = null;
        } else {
            LogUtils.d("mttfullscreenVideoAd == null");
        }
    }

    public void show() {

        if (mttRewardVideoAd != null) {
            LogUtils.d("show full ");
            // Leaves mFullScreenLister as set by the last show(FullScreenLister), so that listener
            // also receives this ad's close or failure.
            mttRewardVideoAd.showRewardVideoAd(channel.getContext());
            mttRewardVideoAd = null;
        } else {
            LogUtils.d("mttfullscreenVideoAd == null");
        }
    }

    public void destroy() {

    }
}
