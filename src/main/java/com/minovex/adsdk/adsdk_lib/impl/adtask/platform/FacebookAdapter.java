/*
 * Builds and loads a Facebook Audience Network banner view for BannerViewTask. Its error, load,
 * click and impression callbacks go to the base class's onView* calls, and the task is named after
 * its definition.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBanner;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;

/**
 * Facebook Audience Network banner: an AdView for the placement id at the Facebook banner size.
 * The definition is kept for its name in the log.
 */
class FacebookAdapter extends BannerViewTask {

    private final AdTaskDefinition definition;
    private final String placementId;

    FacebookAdapter(AdTaskDefinition definition, String placementId, FacebookBanner banner) {
        super(banner);
        this.definition = definition;
        this.placementId = placementId;
    }

    @Override
    protected View createView() {
        AdView view = new AdView(AdListener2.getContext(), placementId, (AdSize) banner.getAdSize());
        view.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Facebook's own message and code are reported, and the base converts the code
                // into an AdError.
                onViewFailed(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onViewLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                onViewClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The base counts this impression once per display, so a repeat before hide or
                // close is dropped.
                onViewImpression();
            }
        });
        view.loadAd();
        return view;
    }

    @Override
    protected void destroyView(View view) {
        ((AdView) view).destroy();
    }

    @Override
    public String getName() {
        // A null definition falls back to the base task name.
        return definition != null ? definition.getTaskName() : super.getName();
    }
}
