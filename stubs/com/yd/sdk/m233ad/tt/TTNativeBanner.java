// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): Pangle (CSJ)
// express banner from the "csj" ad_banner placement, kept in a strip at the bottom of the activity.
// show() loads and shows a banner (the BannerLister hears showBanner when it is on screen); hide() or
// the "dislike" menu removes it (closeBanner).
package com.yd.sdk.m233ad.tt;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yd.sdk.api.BannerLister;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.List;

public class TTNativeBanner {

    private final TTChannel channel;
    private final TTAdNative mTTAdNative;
    private final FrameLayout mContainer;
    private TTNativeExpressAd mTTAd;
    private BannerLister mBannerLister;
    private boolean shown;

    public TTNativeBanner(TTChannel channel) {
        this.channel = channel;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(channel.getContext());
        mContainer = new FrameLayout(channel.getContext());
        channel.getContext().addContentView(mContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show(BannerLister bannerLister) {
        hide();
        mBannerLister = bannerLister;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_banner"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 50)
                .setImageAcceptedSize(640, 100)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.d("TT banner load error:code:" + code + ", message:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                destroyAd();
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(30 * 1000);
                bind(mTTAd);
                mTTAd.render();
            }
        });
    }

    private void bind(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.d("TT banner clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.d("TT banner shown");
                shown = true;
                if (mBannerLister != null) {
                    mBannerLister.showBanner();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.d("TT banner render fail: " + msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mContainer.removeAllViews();
                mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
                mContainer.setVisibility(View.VISIBLE);
            }
        });
        ad.setDislikeCallback(channel.getContext(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                hide();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void hide() {
        mContainer.removeAllViews();
        destroyAd();
        if (shown) {
            shown = false;
            if (mBannerLister != null) {
                mBannerLister.closeBanner();
            }
        }
    }

    private void destroyAd() {
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
