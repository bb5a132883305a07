// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): the root view of a native ad layout. Setting the ad reports an
// impression; a tap on the view or its call-to-action reports a click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd nativeAd;
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    private final OnClickListener clickReporter = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAd != null) {
                nativeAd.onClicked();
            }
        }
    };

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        if (view != null) {
            view.setOnClickListener(clickReporter);
        }
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        setOnClickListener(ad == null ? null : clickReporter);
        if (ad != null) {
            ad.onShown();
        }
    }

    public void destroy() {
        nativeAd = null;
        setOnClickListener(null);
        if (callToActionView != null) {
            callToActionView.setOnClickListener(null);
        }
    }
}
