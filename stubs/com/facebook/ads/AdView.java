// Stand-in for the Facebook Audience Network SDK (not served by any registry; facebook-core has no com.facebook.ads):
// the banner view. A load succeeds at once (on the main thread) and shows a plain "Facebook Banner" box; it logs an
// impression when attached to a window, a tap reports a click.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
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
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "Facebook Banner");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("Facebook banner clicked " + placementId);
                        if (adListener != null) {
                            adListener.onAdClicked(AdView.this);
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                loaded = true;
                PlainAds.log("Facebook banner loaded " + placementId);
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
        removeAllViews();
    }
}
