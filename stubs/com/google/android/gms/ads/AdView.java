// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): the banner view.
// A load succeeds at once (on the main thread) and the view shows a plain "AdMob Banner" box; a tap reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * This stub does not check that the ad size and ad unit id are set and ignores the request,
     * unlike the real AdView, which throws IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest request) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "AdMob Banner");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("AdMob banner clicked " + adUnitId);
                        if (adListener != null) {
                            adListener.onAdClicked();
                            adListener.onAdOpened();
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                PlainAds.log("AdMob banner loaded " + adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * These are empty here, while the real pause() and resume() stop and restart the ad view's
     * extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
