/*
 * Wraps the two Meta video requests. showFullVideo asks for id 999000001 with its own callback,
 * which reports to UmMgr and to a FullScreenLister. showRewardAd asks for id 999000000 and hands
 * the caller's callback straight to the SDK.
 */
package com.yd.sdk.m233ad.meta;

import android.content.Context;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.yd.sdk.api.FullScreenLister;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;

public class MetaRewardAd {

    /**
     * collAdLister may be null (the timing ad passes null), and every use of it is guarded.
     */
    public static void showFullVideo(FullScreenLister collAdLister) {
        MetaAdApi.get().showVideoAd(999000001, new IAdCallback.IVideoIAdCallback() {

            @Override
            public void onAdShow() {
                LogUtils.d("MetaAdApi FullVideo onAdShow");
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                // sendShowFullReward gets "0" as its second argument on failure and "1" when
                // onAdReward fires.
                UmMgr.getInstance().sendShowFullReward("1", "0");
                if(collAdLister!=null)
                    collAdLister.OnFullScreenFail();
                LogUtils.d("MetaAdApi FullVideo onAdShowFailed： " + msg);
                if("uninitialized verification".equals(msg)){
                }else if("version not support".equals(msg)){
                }else if("ad load timeout".equals(msg)){
                }
            }

            @Override
            public void onAdClick() {
                LogUtils.d("MetaAdApi FullVideo onAdClick");
            }

            // Only this no-argument close notifies the listener; the Boolean overload below just
            // logs.
            @Override
            public void onAdClose() {
                if(collAdLister!=null)
                    collAdLister.OnFullScreenClose();
            }

            @Override
            public void onAdClickSkip() {
                LogUtils.d("MetaAdApi FullVideo onAdClickSkip");
            }

            @Override
            public void onAdReward() {
                LogUtils.d("MetaAdApi FullVideo onAdReward");
                UmMgr.getInstance().sendShowFullReward("1", "1");
            }

            @Override
            public void onAdClose(Boolean aBoolean) {
                LogUtils.d("MetaAdApi FullVideo onAdClose");
            }
        });
    }

    public static void showRewardAd(Context context, IAdCallback.IVideoIAdCallback iAdCallback) {
        // No wrapping here: every event, including closes and failures, reaches the caller's
        // callback unchanged.
        MetaAdApi.get().showVideoAd(999000000, iAdCallback);

    }
}
