/*
 * Adapts a MoPubView to the shared banner base class. The public lifecycle methods forward to
 * setAdListener, loadAd, show and destroy. createView builds the view and maps MoPub's loaded,
 * failed and clicked callbacks onto the base class reports. onViewAttached starts the load,
 * onViewDisplayed reports the impression, and onViewDestroyed destroys the view.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.banner.AbstractBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerAdListener;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner: a MoPubView for the ad unit, loaded when the task starts (MoPub must be
 * initialized by then) and shown in a container or, without one, at the bottom of the activity.
 * MoPub's own refresh is off; the group refreshes.
 */
public class MoPubAdapter extends AbstractBannerAd {

    private final String adUnitId;

    public MoPubAdapter(Context context, BaseBanner banner, String adUnitId) {
        super(context, banner);
        this.adUnitId = adUnitId;
    }

    public void setListener(BannerAdListener listener) {
        setAdListener(listener);
    }

    public void onStart() {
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
        MoPubView view = new MoPubView(context);
        view.setAdUnitId(placementId);
        // With MoPub's refresh off, each load comes from a call to loadAd on the view, so one load
        // gives one loaded or failed report.
        view.setAutorefreshEnabled(false);
        view.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                onAdLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // Reports the MoPub error's enum name as the message, with its numeric code.
                onAdError(errorCode.name(), errorCode.getIntCode());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                onAdClicked();
            }

            // Expand and collapse events are not reported.
            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
        return view;
    }

    @Override
    protected void onViewAttached(View view) {
        // A missing view is reported as error -1 and nothing is loaded.
        if (view == null) {
            onAdError("create adView Error!", -1);
            return;
        }
        ((MoPubView) view).loadAd();
    }

    @Override
    protected void onViewShown(View view) {
    }

    @Override
    protected void onViewHidden(View view) {
    }

    @Override
    protected void onViewDisplayed(View view) {
        // The impression is reported when the view is displayed, not when the ad loads.
        onAdShown();
    }

    /**
     * The cast relies on the view having come from createView.
     */
    @Override
    protected void onViewDestroyed(View view) {
        ((MoPubView) view).destroy();
    }
}
