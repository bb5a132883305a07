// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): Pangle (CSJ)
// express interstitial from the "csj" ad_insert placement; show() loads one and shows it at once.
package com.yd.sdk.m233ad.tt;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.List;

public class TTInsertAd {

    private final TTChannel channel;
    private final TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;

    public TTInsertAd(TTChannel channel) {
        this.channel = channel;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(channel.getContext());
    }

    public void show() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_insert"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .setImageAcceptedSize(640, 640)
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.d("TT insert load error:code:" + code + ", message:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                destroy();
                mTTAd = ads.get(0);
                final TTNativeExpressAd ad = mTTAd;
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        LogUtils.d("TT insert dismissed");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.d("TT insert clicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.d("TT insert shown");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtils.d("TT insert render fail: " + msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        ad.showInteractionExpressAd(channel.getContext());
                    }
                });
                ad.render();
            }
        });
    }

    public void destroy() {
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
