/*
 * Wraps a Pangle express banner in the shared banner base class. The public lifecycle methods
 * forward to the base class: setListener to setAdListener, onStart to loadAd, showAd to show, and
 * onDestroy to destroy. The protected hooks supply an empty frame and run the SDK request. The
 * single expressAd field holds the current SDK ad, and it is released before each new request and
 * when the view is torn down. Results reach the base class through onAdLoaded, onAdError,
 * onAdShown, onAdClicked and onAdClosed. The frame gets its content only after the express ad has
 * rendered.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.asdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovex.adsdk.adsdk_lib.impl.banner.AbstractBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerAdListener;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;

import java.util.List;

/**
 * Asdk (Pangle) banner: an express banner at the banner config's dp size, rendered into a frame
 * that is shown in a container or at the bottom of the activity. Loaded means rendered; the
 * dislike menu closes it.
 */
public class AsdkAdapter extends AbstractBannerAd {

    private final Activity activity;
    private final String adUnitId;
    private final BaseBanner banner;
    /**
     * The SDK ad whose view is in the frame, or null before the first load and after releaseAd.
     */
    private TTNativeExpressAd expressAd;
    private boolean muted;

    public AsdkAdapter(Activity activity, String adUnitId, BaseBanner banner) {
        super(activity, banner);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.banner = banner;
    }

    public void setListener(BannerAdListener listener) {
        setAdListener(listener);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void onStart() {
        // Starts a load for the unit id given to the constructor.
        loadAd(adUnitId);
    }

    public void showAd(Activity activity, ViewGroup container) {
        show(activity, container);
    }

    public void onResume() {
    }

    public void onDestroy() {
        destroy();
    }

    @Override
    protected View createView(Context context, String placementId, BaseBanner config) {
        // The frame stays empty until onRenderSuccess adds the express view, so showing it early
        // displays nothing.
        return new FrameLayout(context);
    }

    @Override
    protected void onViewAttached(final View view) {
        // A missing view is reported as error -1, and no request is made.
        if (view == null) {
            onAdError("create adView Error!", -1);
            return;
        }
        // Any earlier ad is released first, so its listener is cleared and it is destroyed before
        // a new one takes the field.
        releaseAd();
        // The slot asks for one ad at the config's dp size. With AsdkBanner as the config on a
        // 360dp wide screen this is 360x50, or 360x90 in the large size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(banner.getWidthDp(), banner.getHeightDp())
                .build();
        // The ad native is created on the activity given to the constructor, which is also the
        // activity the dislike menu uses.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                onAdError(message, code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result list is reported as no fill with code 3.
                if (ads == null || ads.isEmpty()) {
                    onAdError("no fill", 3);
                    return;
                }
                // Only the first ad is used, and it renders into the frame this hook received.
                render((ViewGroup) view, ads.get(0));
            }
        });
    }

    /**
     * Stores the ad, wires its show, click, render and dislike callbacks, then starts the render;
     * the load counts as done only when the render succeeds.
     */
    private void render(final ViewGroup frame, TTNativeExpressAd ad) {
        expressAd = ad;
        ad.setSlideIntervalTime(0);
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AsdkAdapter.this.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                onAdShown();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                onAdError(msg, code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view is first detached from any earlier parent, because addView
                // throws if the view already has one.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.removeAllViews();
                frame.addView(view);
                // Loaded is reported only after the view is in the frame.
                onAdLoaded();
            }
        });
        // Picking a dislike option hides the banner and reports it closed; opening or cancelling
        // the menu does nothing.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                hide();
                onAdClosed();
            }

            @Override
            public void onCancel() {
            }
        });
        ad.render();
    }

    /**
     * Clears the listener before destroying, so a destroyed ad cannot call back into this adapter.
     * With no ad it does nothing, so it can be called repeatedly.
     */
    private void releaseAd() {
        if (expressAd != null) {
            expressAd.setExpressInteractionListener(null);
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void onViewShown(View view) {
    }

    @Override
    protected void onViewHidden(View view) {
    }

    @Override
    protected void onViewDisplayed(View view) {
    }

    @Override
    protected void onViewDestroyed(View view) {
        // The cast relies on the view being the frame from createView.
        releaseAd();
        ((ViewGroup) view).removeAllViews();
    }
}
