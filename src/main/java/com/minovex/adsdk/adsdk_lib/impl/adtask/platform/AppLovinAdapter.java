/*
 * Builds and loads an AppLovin banner view for BannerViewTask, connecting AppLovin's separate
 * load, display and click listeners to the base class's onView* calls.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinBanner;

/**
 * AppLovin banner: an AppLovinAdView for the zone (placement) id, at the AppLovin banner size.
 */
class AppLovinAdapter extends BannerViewTask {

    private final String zoneId;

    AppLovinAdapter(String placementId, AppLovinBanner banner) {
        super(banner);
        this.zoneId = placementId;
    }

    @Override
    protected View createView() {
        // The size object from the banner config must be an AppLovinAdSize. The zone id is passed
        // as given, with no fallback when it is null or empty.
        AppLovinAdView view = new AppLovinAdView((AppLovinAdSize) banner.getAdSize(), zoneId, AdListener2.getContext());
        view.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                onViewLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // AppLovin gives only a numeric code, so the message is built from it, and the
                // base turns the code into an AdError.
                onViewFailed("AppLovin error " + errorCode, errorCode);
            }
        });
        view.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                onViewImpression();
            }

            // Hiding is not reported. The per-display impression flag is therefore reset only by
            // the base's hide.
            @Override
            public void adHidden(AppLovinAd ad) {
            }
        });
        view.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                onViewClicked();
            }
        });
        view.loadNextAd();
        return view;
    }

    @Override
    protected void destroyView(View view) {
        ((AppLovinAdView) view).destroy();
    }
}
