/*
 * Builds and loads an AdMob banner view for BannerViewTask, which calls createView on each new
 * request and destroyView when the view is released. AdMob's listener callbacks become the base
 * class's onView* calls, and activity pause and resume are passed on to the view.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobBanner;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;

/**
 * AdMob banner: an AdView of the banner config's size, loaded with the definition's unit id (the
 * dispatcher's default id when the definition has none) and put into the container on show.
 */
class AdMobAdapter extends BannerViewTask {

    private final AdTaskDefinition definition;
    private final String unitId;

    AdMobAdapter(AdTaskDefinition definition, String placementId, AdMobBanner banner, String defaultPlacementId) {
        super(banner);
        this.definition = definition;
        // A null or empty placement id falls back to the default. For example, "" gives
        // defaultPlacementId, while any non-empty id is used as given.
        this.unitId = placementId != null && placementId.length() > 0 ? placementId : defaultPlacementId;
    }

    @Override
    protected View createView() {
        AdView view = new AdView(AdListener2.getContext());
        // The banner config holds the size as a platform object, which must be an AdMob AdSize or
        // the cast fails.
        view.setAdSize((AdSize) banner.getAdSize());
        view.setAdUnitId(unitId);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onViewLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The AdMob error code is turned into a message once, and that message feeds both
                // the failure report and the converted AdError.
                String message = AdmobErrorConverter.getErrorMessage(errorCode);
                onViewFailed(message, errorCode, AdmobErrorConverter.toAdError(message, errorCode));
            }

            @Override
            public void onAdImpression() {
                onViewImpression();
            }

            @Override
            public void onAdClicked() {
                onViewClicked();
            }

            @Override
            public void onAdLeftApplication() {
                notifyLeftApplication("");
            }
        });
        view.loadAd(new AdRequest.Builder().build());
        return view;
    }

    @Override
    protected void destroyView(View view) {
        ((AdView) view).destroy();
    }

    @Override
    public void onResume() {
        // adView is null before the first request and after the view is released, so pause and
        // resume are skipped then.
        if (adView != null) {
            ((AdView) adView).resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            ((AdView) adView).pause();
        }
    }
}
