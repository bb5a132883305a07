/*
 * Loads and draws one AdMob unified native ad for a single ad unit. loadNativeAd hands the
 * container to the base class. requestAd builds an AdLoader whose callback stores the loaded ad in
 * nativeAd and whose listener turns AdMob events into the base class's notify calls. renderAd then
 * inflates layoutId, which must have a UnifiedNativeAdView root, and binds the ad's assets to
 * views found by the AdResources ids. release detaches and destroys both the view and the ad.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.banner.NativeAdBase;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;

/**
 * admob 原生广告
 */
public class AdMobNativeAd extends NativeAdBase {

    private String adUnitId;
    private String testDeviceId;
    /**
     * Null until the loader callback runs, and null again after release. renderAd reads it without
     * a null check, so renderAd must only run after a successful load.
     */
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;
    private int layoutId;

    public AdMobNativeAd(Context context, String adUnitId, int layoutId) {
        super(context);
        this.adUnitId = adUnitId;
        this.layoutId = layoutId;
    }

    @Override
    protected boolean isNativeLayout() {
        return true;
    }

    @Override
    protected void release(View root) {
        // Detached from its parent before destroy so the container no longer holds a destroyed
        // view.
        if (adView != null) {
            ViewGroup parent = (ViewGroup)adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }

        if (adView != null) {
            adView.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        this.adView = null;
        this.nativeAd = null;

    }

    @Override
    protected View renderAd(Context context, View container, String placement) {
        // The container must be a ViewGroup; any other view fails this cast.
        ViewGroup viewGroup = (ViewGroup) container;
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the container for its layout params but not attached, since it is added
        // by hand once its root type is checked.
        View unifiedNativeAdView = inflater.inflate(layoutId, viewGroup, false);
        if (!(unifiedNativeAdView instanceof UnifiedNativeAdView)) {
            throw new RuntimeException("error, adMob native layout root must is UnifiedNativeAdView");
        }
        this.adView = (UnifiedNativeAdView)unifiedNativeAdView;

        viewGroup.addView(adView);

        // Any of these lookups is null when the layout lacks that id; the icon, title, body and
        // button are bound only when found.
        MediaView mediaView = adView.findViewById(AdResources.AdIds.adMediaView);
        TextView adDescTv = adView.findViewById(AdResources.AdIds.adDescTv);
        TextView titleTv = adView.findViewById(AdResources.AdIds.adTitleTv);
        ImageView adIconImg = adView.findViewById(AdResources.AdIds.adIconImg);
        Button btn = adView.findViewById(AdResources.AdIds.adBtn);

        //media view
        adView.setMediaView(mediaView);

        //unified ad
        adView.setNativeAd(nativeAd);

        //icon
        if (adIconImg != null && nativeAd.getIcon() != null) {
            adView.setIconView(adIconImg);
            adIconImg.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        //title
        if (titleTv != null) {
            adView.setHeadlineView(titleTv);
            titleTv.setText(nativeAd.getHeadline());
        }

        //desc
        if (adDescTv != null) {
            adView.setBodyView(adDescTv);
            adDescTv.setText(nativeAd.getBody());
        }

        //btn
        if (btn != null) {
            adView.setCallToActionView(btn);
            btn.setText(nativeAd.getCallToAction());
        }

        return adView;
    }

    @Override
    protected void requestAd(View adView) {
        AdLoader.Builder builder = new AdLoader
                .Builder(context, adUnitId)
                .forUnifiedNativeAd(this::setNativeAd);

        AdLoader adLoader = builder.withAdListener(createAdListener())
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdRequest.Builder b = new AdRequest.Builder();

        // A test device is added only when testDeviceId is non-empty.
        if (!TextUtils.isEmpty(testDeviceId)) {
            b.addTestDevice(testDeviceId);
        }

        adLoader.loadAd(b.build());
    }


    private void setNativeAd(UnifiedNativeAd ad) {
        this.nativeAd = ad;

    }

    public void loadNativeAd(View adView) {
        super.loadAd(adView, adUnitId);
    }


    private AdListener createAdListener() {
        return  new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                notifyAdLoadFailed(AdmobErrorConverter.getErrorMessage(i), i);
            }

            // onAdClicked is empty, so in this listener an opening is what reports a click,
            // followed by the open event.
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                notifyAdClicked();
                notifyAdOpened();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
                notifyAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdImpression() {
                notifyAdImpression();
            }
        };
    }


}
