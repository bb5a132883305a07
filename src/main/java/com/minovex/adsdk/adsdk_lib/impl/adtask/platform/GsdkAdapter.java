/*
 * Builds and loads a GDT banner view for BannerViewTask. Unlike the other adapters it needs an
 * Activity, taken from the registry. It maps GDT's close callback to onViewClosed, which lets the
 * base count a new impression on the next exposure.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.app.Activity;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.gsdk.BannerSizeAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * Gsdk (Tencent GDT) banner: a BannerView built on the registry's activity, with the platform's
 * id (the Gsdk dispatcher's placement id) and the definition's position id.
 */
class GsdkAdapter extends BannerViewTask {

    private final AdPlatformRegistry registry;
    private final String appId;
    private final String posId;

    GsdkAdapter(AdPlatformRegistry registry, String appId, String posId, BannerSizeAdapter banner) {
        super(banner);
        this.registry = registry;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * The Gsdk dispatcher's default placement id (the key of a banner registered in AdSdkConfig).
     */
    static String getDefaultPlacementId() {
        // Looked up at each call through the app-wide registry, and the dispatcher's default id is
        // returned as it is.
        return AdListener2.getInstance().getPlatformRegistry().getDispatcher(ADPlatform.Gsdk, true).getDefaultPlacementId();
    }

    @Override
    protected View createView() {
        // The registry's activity is tried first, and its current activity second.
        Activity activity = registry.getActivity();
        if (activity == null) {
            activity = registry.getCurrentActivity();
        }
        if (activity == null) {
            // GDT banners need an activity; the base reports the failure
            return null;
        }
        // Both appId and posId are passed through as given, and the size object must be a GDT
        // ADSize.
        BannerView view = new BannerView(activity, (ADSize) banner.getAdSize(), appId, posId);
        // With refresh 0, GDT does not rotate ads on a timer, so each new ad comes from a new
        // requestAd.
        view.setRefresh(0);
        view.setADListener(new BannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                onViewFailed(error.getErrorMsg(), error.getErrorCode());
            }

            @Override
            public void onADReceiv() {
                onViewLoaded();
            }

            @Override
            public void onADExposure() {
                onViewImpression();
            }

            @Override
            public void onADClosed() {
                // Resets the per-display impression flag and reports the close.
                onViewClosed();
            }

            @Override
            public void onADClicked() {
                onViewClicked();
            }

            @Override
            public void onADLeftApplication() {
                notifyLeftApplication("");
            }

            // Overlay open and close are not reported.
            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        view.loadAD();
        return view;
    }

    @Override
    protected void destroyView(View view) {
        ((BannerView) view).destroy();
    }
}
