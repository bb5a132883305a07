// Stand-in for the MoPub SDK (not served by any registry): the banner view. A load succeeds at once (on the
// main thread) and shows a plain "MoPub Banner" box; a tap reports a click.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean autorefresh = true;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return listener;
    }

    /**
     * The flag is stored but never read here, while the SDK uses it to refresh the banner on a
     * timer.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    /**
     * Every load succeeds here, unlike the SDK, which fetches over the network and may call
     * onBannerFailed.
     */
    public void loadAd() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "MoPub Banner");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("MoPub banner clicked " + adUnitId);
                        if (listener != null) {
                            listener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                PlainAds.log("MoPub banner loaded " + adUnitId);
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
