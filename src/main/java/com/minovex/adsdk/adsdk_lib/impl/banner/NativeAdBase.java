package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.common.NativeAdListener;

/**
 * A native ad of one platform: fetchAd loads it, loadAd(view, placement) draws it into a container
 * of the app (loading first when needed). Subclasses do the SDK request (requestAd), drawing
 * (renderAd) and cleanup (release) and report through the notify* methods.
 */
public abstract class NativeAdBase {

    protected final Context context;
    private NativeAdListener listener;
    private boolean loaded = false;
    private boolean loading = false;
    private boolean shown = false;
    /** container waiting for the ad that is loading */
    private View pendingView;
    private String pendingPlacement;
    private View shownView;

    public NativeAdBase(Context context) {
        this.context = context;
    }

    protected abstract boolean isNativeLayout();

    protected abstract void release(View root);

    protected abstract View renderAd(Context context, View container, String placement);

    protected abstract void requestAd(View adView);

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads an ad without showing it.
     */
    public void fetchAd() {
        if (loading) {
            return;
        }
        loaded = false;
        loading = true;
        requestAd(null);
    }

    /**
     * Draws the loaded ad into container; without one, loads and draws when it arrives.
     */
    public void loadAd(View container, String placement) {
        if (container == null) {
            return;
        }
        if (loaded) {
            render(container, placement);
            return;
        }
        pendingView = container;
        pendingPlacement = placement;
        if (!loading) {
            loading = true;
            requestAd(container);
        }
    }

    private void render(View container, String placement) {
        try {
            shownView = renderAd(context, container, placement);
        } catch (RuntimeException e) {
            AdLog.log("native render failed: " + e.getMessage());
            return;
        }
        notifyAdShown();
    }

    public void destroy() {
        listener = null;
        release(shownView != null ? shownView : pendingView);
        shownView = null;
        pendingView = null;
        loaded = false;
        loading = false;
    }

    // ---------------------------------------------------------------- from the SDK

    protected void notifyAdLoaded() {
        loading = false;
        loaded = true;
        shown = false;
        if (listener != null) {
            listener.onAdLoaded();
        }
        if (pendingView != null) {
            View view = pendingView;
            pendingView = null;
            render(view, pendingPlacement);
        }
    }

    protected void notifyAdLoadFailed(String message, int code) {
        loading = false;
        loaded = false;
        pendingView = null;
        if (listener != null) {
            listener.onAdFailedToLoad(message, code);
        }
    }

    /**
     * Once per loaded ad: drawing it and the SDK's impression both count as shown.
     */
    protected void notifyAdShown() {
        if (shown) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    protected void notifyAdImpression() {
        notifyAdShown();
    }

    protected void notifyAdOpened() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    protected void notifyAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    protected void notifyAdLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }
}
