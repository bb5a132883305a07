// Stand-in for the AppLovin SDK (not served by any registry): the banner view. A load succeeds at once (on the
// main thread) and shows a plain "AppLovin Banner" box; it reports displayed when it is attached to a window,
// a tap reports a click.
package com.applovin.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.minovex.stubads.PlainAds;

/**
 * Builds a banner view that reports to the three listeners set on it. loadNextAd always succeeds:
 * it shows a plain text box and calls adReceived, never failedToReceiveAd, unlike AppLovin, which
 * fetches an ad over the network and can report a failure. Display and hide calls come only from
 * attaching and detaching after a load.
 */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize adSize;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinAdSize adSize, String zoneId, Context context) {
        super(context);
        this.adSize = adSize;
        this.zoneId = zoneId;
    }

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        this(adSize, null, context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void loadNextAd() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                ad = new AppLovinAd() {
                    @Override
                    public String getZoneId() {
                        return zoneId;
                    }
                };
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "AppLovin Banner");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("AppLovin banner clicked " + zoneId);
                        if (clickListener != null) {
                            clickListener.adClicked(ad);
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                PlainAds.log("AppLovin banner loaded " + zoneId);
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ad != null && displayListener != null) {
            displayListener.adHidden(ad);
        }
    }

    public void destroy() {
        loadListener = null;
        displayListener = null;
        clickListener = null;
        ad = null;
        removeAllViews();
    }
}
