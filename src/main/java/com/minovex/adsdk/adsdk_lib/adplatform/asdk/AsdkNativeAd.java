/*
 * Loads a Pangle native express ad through NativeAdBase. show(root) hands root and the unit id to
 * loadAd. requestAd releases any earlier ad and asks the SDK for one at the metrics' dp size.
 * onLoaded wires the callbacks and starts the render, and a successful render stores the view and
 * reports loaded. renderAd later moves that stored view into a container. expressAd and
 * expressView are the state shared between loading and display, and releaseAd clears both.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.asdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerMetrics;
import com.minovex.adsdk.adsdk_lib.impl.banner.NativeAdBase;

import java.util.List;

/**
 * Native ad of the asdk platform (Pangle "buad") as an express ad: the SDK renders the view, at the
 * size of the given metrics. Loaded means rendered. The dislike menu closes the ad.
 */
public class AsdkNativeAd extends NativeAdBase {

    private final String adUnitId;
    private final BannerMetrics metrics;
    /**
     * Current SDK ad, null before a load and after releaseAd.
     */
    private TTNativeExpressAd expressAd;
    /**
     * View from a successful render; it stays null while the ad is loaded but not yet rendered.
     */
    private View expressView;

    public AsdkNativeAd(Context context, String adUnitId, BannerMetrics metrics) {
        super(context);
        this.adUnitId = adUnitId;
        this.metrics = metrics;
    }

    /**
     * Draws the ad into root (loading it first when needed).
     */
    public void show(View root) {
        loadAd(root, adUnitId);
    }

    @Override
    protected boolean isNativeLayout() {
        // False here, because the view comes from the SDK's own render rather than from a layout
        // filled with ad assets.
        return false;
    }

    @Override
    protected void requestAd(View adView) {
        // Drops the previous ad and its view before asking for a new one.
        releaseAd();
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(metrics.getWidthDp(), metrics.getHeightDp())
                .build();
        // The ad native is created on the stored context, which need not be an Activity.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                notifyAdLoadFailed(message, code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as a failed load with "no fill" and code 3.
                if (ads == null || ads.isEmpty()) {
                    notifyAdLoadFailed("no fill", 3);
                    return;
                }
                onLoaded(ads.get(0));
            }
        });
    }

    private void onLoaded(TTNativeExpressAd ad) {
        expressAd = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                notifyAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                notifyAdImpression();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.log("[asdk] native render fail " + code + " " + msg);
                // A render failure counts as a failed load, because loaded here means rendered.
                notifyAdLoadFailed(msg, code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                expressView = view;
                notifyAdLoaded();
            }
        });
        // The dislike callback needs an Activity, so with any other context the ad has no dislike
        // path that closes it.
        if (context instanceof Activity) {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Detaches the view without destroying the ad; releaseAd does the destroy
                    // later.
                    removeView();
                    notifyAdClosed();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        ad.render();
    }

    @Override
    protected View renderAd(Context context, View container, String placement) {
        // Prefers the rendered view and falls back to the ad's own express view. With neither, or
        // with a container that is not a ViewGroup, the container is returned unchanged.
        View view = expressView != null ? expressView : (expressAd != null ? expressAd.getExpressAdView() : null);
        if (view == null || !(container instanceof ViewGroup)) {
            return container;
        }
        ViewGroup group = (ViewGroup) container;
        // A view can have only one parent, so it is detached before being added here.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        group.addView(view);
        // Returns the ad view itself, not the container.
        return view;
    }

    private void removeView() {
        if (expressView != null && expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
    }

    /**
     * Removes the view while expressView is still set, then destroys the ad and clears both
     * fields. Calling it again does nothing.
     */
    private void releaseAd() {
        removeView();
        if (expressAd != null) {
            expressAd.destroy();
        }
        expressAd = null;
        expressView = null;
    }

    @Override
    protected void release(View root) {
        releaseAd();
    }
}
