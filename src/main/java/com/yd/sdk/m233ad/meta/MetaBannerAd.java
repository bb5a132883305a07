/*
 * Shows the Meta banner and keeps it refreshed. showBannerAd stores the listener in a static
 * field, requests banner id 999000002, then posts message 1 to a main-looper Handler with a 60 000
 * ms delay. The handler calls showBannerAd again with the stored listener, so the request repeats
 * every minute until hideBanner removes the pending message. The ad callbacks read the static
 * listener when each event fires, so a later call with another listener also redirects events from
 * banners requested earlier.
 */
package com.yd.sdk.m233ad.meta;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.yd.sdk.api.BannerLister;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;

public class MetaBannerAd {
    /**
     * Shared by the refresh handler and every banner callback; it may be null, which the callbacks
     * check before use.
     */
    private static BannerLister mBannerLister;

    // 每隔一段时间重新展示 banner
    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                LogUtils.d("显示banner...");
                showBannerAd(mBannerLister);
            }
            return true;
        }
    });

    public static void showBannerAd(BannerLister bannerLister) {
        mBannerLister = bannerLister;
        MetaAdApi.get().showBannerAd(999000002, new IAdCallback() {

            @Override
            public void onAdShow() {
                LogUtils.d("MetaAdApi banner onAdShow");
                if (mBannerLister != null) {
                    mBannerLister.showBanner();
                }
                UmMgr.getInstance().sendShowBanner();
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                LogUtils.d(String.format("MetaAdApi banner onAdShowFailed: code: %1d,  msg: %2s", code, msg));
            }

            @Override
            public void onAdClick() {
                LogUtils.d("MetaAdApi banner onAdClick");
            }

            @Override
            public void onAdClose() {

                LogUtils.d("MetaAdApi banner onAdClose");
                if (mBannerLister != null) {
                    mBannerLister.closeBanner();
                }
            }
        });

        // Dropping any pending refresh first keeps at most one timer queued; without it, two quick
        // calls would make the banner refresh twice a minute.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1,60*1000);
    }

    public static void hideBanner() {
        LogUtils.d("隐藏233banner");
        handler.removeMessages(1);
        // Runs after the pending refresh is removed, so no scheduled showBannerAd follows this
        // request, which uses a different id and a callback that ignores every event.
        MetaAdApi.get().showBannerAd(1999000002, new IAdCallback() {

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFailed(int code, String msg) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }
        });
    }
}
