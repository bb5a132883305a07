/*
 * Loads and draws one MoPub native ad. The constructor ties a MoPubNative request object to this
 * class as its network listener. It also registers a static renderer whose ViewBinder maps
 * layoutId's views to the AdResources ids. requestAd starts a request, and onNativeLoad or
 * onNativeFail reports the result to the base class. renderAd builds the ad view into the
 * container, and release destroys the request object and the ad.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.banner.NativeAdBase;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

/**
 * MoPub原生广告
 */
public class MoPubNativeAdView extends NativeAdBase implements MoPubNative.MoPubNativeNetworkListener {
    private MoPubNative moPubNative;
    private ViewBinder viewBinder;
    private String adUnitId;
    private NativeAd nativeAd;
    private NativeErrorCode errorCode;

    public MoPubNativeAdView(Context context, String adUnitId, int layoutId) {
        super(context);
        this.adUnitId = adUnitId;

        // Created once here; release destroys it and sets it to null, so this object cannot
        // request again after release.
        moPubNative = new MoPubNative(context, this.adUnitId, this);
        viewBinder = new ViewBinder.Builder(layoutId)
                .mainImageId(AdResources.AdIds.adMediaView)
                .iconImageId(AdResources.AdIds.adIconImg)
                .titleId(AdResources.AdIds.adTitleTv)
                .textId(AdResources.AdIds.adDescTv)
                .callToActionId(AdResources.AdIds.adBtn)
                .privacyInformationIconImageId(AdResources.AdIds.adChoices)
                .build();
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                viewBinder);
        this.moPubNative.registerAdRenderer(adRenderer);
    }

    @Override
    protected boolean isNativeLayout() {
        return true;
    }

    @Override
    protected void release(View root) {
        if (root != null) {
            ViewGroup injectView = (ViewGroup) root;
            // Clears everything the ad drew into the root container before the ad itself is
            // destroyed.
            injectView.removeAllViews();
        }

        if(nativeAd != null) {
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }
        nativeAd = null;

        if (moPubNative != null) {
            moPubNative.destroy();
        }
        moPubNative = null;
        viewBinder = null;
    }

    @Override
    protected View renderAd(Context context, View container, String placement) {
        // Before a load succeeds, or after release, the container is returned unchanged and
        // nothing is drawn.
        if (viewBinder == null || nativeAd == null) {
            return container;
        }

        ViewGroup groupView = (ViewGroup) container;
        groupView.removeAllViews();
        groupView.setVisibility(View.VISIBLE);
        AdapterHelper adapterHelper = new AdapterHelper(context, 0, 10);
        // No view is passed for reuse, and the result is added to the cleared container.
        final View adView = adapterHelper.getAdView(null, groupView, nativeAd, viewBinder);
        groupView.addView(adView);

        return container;
    }

    @Override
    protected void requestAd(View adView) {
        moPubNative.makeRequest();
    }

    public void loadNativeAd(View adView) {
        super.loadAd(adView, adUnitId);
    }

    /**********************************************************************************************************
     * MoPubNativeNetworkListener
     **********************************************************************************************************/
    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Each loaded ad gets its own event listener, which release removes again.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                // 广告展示
                notifyAdImpression();
            }

            @Override
            public void onClick(View view) {
                // 广告点击
                notifyAdClicked();
                // A click is reported to listeners as a click followed by a close.
                notifyAdClosed();
            }
        });

        notifyAdLoaded();
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // The last failure is kept for getErrorCode and passed on as its text and integer code.
        this.errorCode = errorCode;
        notifyAdLoadFailed(errorCode.toString(), errorCode.getIntCode());
    }

    public NativeErrorCode getErrorCode() {
        return errorCode;
    }
}
