// Stand-in for the Facebook Audience Network SDK (not served by any registry; facebook-core has no com.facebook.ads):
// a native ad. A load succeeds at once (on the main thread) with plain texts; a registered view reports an
// impression when attached to a window and a click when tapped.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.minovex.stubads.PlainAds;

import java.util.List;

/**
 * Loads in this stub always succeed and onError is never called, while the real Audience Network
 * SDK reports a failed or unfilled load through onError.
 */
public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private View registered;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                PlainAds.log("Facebook native loaded " + placementId);
                if (listener != null) {
                    listener.onMediaDownloaded(NativeAd.this);
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * These texts are fixed in this stub, loaded or not, while the real NativeAd returns the texts
     * of the ad it loaded.
     */
    public String getAdvertiserName() {
        return "Facebook Ad";
    }

    public String getAdHeadline() {
        return "Facebook Ad";
    }

    public String getAdBodyText() {
        return "Facebook native ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registered = view;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlainAds.log("Facebook native clicked " + placementId);
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(click);
            }
        }
        view.setOnClickListener(click);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && registered == v) {
                    listener.onLoggingImpression(NativeAd.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (view.isAttachedToWindow() && listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
