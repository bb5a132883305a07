/*
 * Holds the Activity and the bytedance ad objects, and forwards each show, load, hide and destroy
 * call to the matching object. init must run before any other call: it stores the Activity that
 * the ad classes read through getContext, then creates the reward, full-screen, native banner and
 * native insert objects. Every forwarding method skips the call when its target is null.
 */
package com.yd.sdk.m233ad.tt;

import android.app.Activity;

import com.yd.sdk.api.BannerLister;
import com.yd.sdk.api.FullScreenLister;
import com.yd.sdk.api.RewardLister;

public class TTChannel {

    private Activity activity;
    protected TTRewardAd rewardAd = null;

    protected TTBanner bannerAd = null;
    protected TTInsertAd insertAd = null;
    protected TTFullScreen fullscreenAd = null;
    protected TTNativeBanner nativebannerAd = null;
    protected TTNativeInsertAd nativeinsertAd = null;

    public Activity getContext() {
        return activity;
    }

    public void init(Activity context) {
        // The Activity is assigned before the ad objects are built because TTFullScreen's
        // constructor reads it through getContext and starts loading at once.
        this.activity = context;
        rewardAd = new TTRewardAd(this);
        fullscreenAd = new TTFullScreen(this);
        nativebannerAd = new TTNativeBanner(this);
        nativeinsertAd = new TTNativeInsertAd(this);
    }

    public void showBannder() {
    }

    public void showInsertAd() {
         if (insertAd != null) {
            insertAd.show();
        }
    }

    public void showNativeBanner(BannerLister bannerLister){
        if(nativebannerAd!=null){
            nativebannerAd.show(bannerLister);
        }
    }

    public void showNativeInsert(){
        if(nativeinsertAd!=null){
            nativeinsertAd.show();
        }
    }

    /**
     * Both full-screen entry points use the same TTFullScreen and differ only in the listener they
     * pass.
     */
    public void showFullScreenNoClloAd(FullScreenLister noCollAdLister) {
        if(fullscreenAd!=null){
            fullscreenAd.show(noCollAdLister);
        }
    }

    public void showFullScreenAd(FullScreenLister collAdLister) {
        if (fullscreenAd != null) {
            fullscreenAd.show(collAdLister);
        }
    }

    public void loadRewardAd() {
        if(rewardAd!=null) {
            rewardAd.load();
        }
    }



    public void showRewardAd(RewardLister rewardLister) {
        if (rewardAd != null) {
            rewardAd.showAd(rewardLister);
        }
    }

    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (insertAd != null) {
            insertAd.destroy();
        }
    }

    /**
     * Uses the show() without a listener, so the last listener given to a full-screen show still
     * receives this ad's events.
     */
    public void showTimingAd() {
        if (fullscreenAd != null) {
            fullscreenAd.show();
        }
    }

    public void hideNativeBanner() {
        if (nativebannerAd != null) {
            nativebannerAd.hide();
        }
    }
}
