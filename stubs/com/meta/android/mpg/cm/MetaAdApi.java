// Stand-in for the 233 (Meta) ad SDK com.meta.android.mpg.cm (not served by any registry): init succeeds at once; a video ad shows a plain view with "233 Ad"
// over the current activity and reports show, click, reward and close; a banner shows a plain
// "233 Ad" strip at the bottom of the current activity.
package com.meta.android.mpg.cm;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;
import com.minovex.stubads.PlainAds;

public class MetaAdApi {
    private static final MetaAdApi INSTANCE = new MetaAdApi();

    private static final int HIDE_PREFIX = 1000000000;

    private boolean initialized;
    private TextView bannerView;

    public static MetaAdApi get() {
        return INSTANCE;
    }

    public void init(Application application, String appKey, final InitCallback callback) {
        PlainAds.track(application);
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                PlainAds.log("233 initialized");
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
        });
    }

    public void showVideoAd(final int pos, final IAdCallback.IVideoIAdCallback callback) {
        PlainAds.showFullScreen(PlainAds.currentActivity(), "233 Ad", true, new PlainAds.Events() {
            @Override
            public void onShown() {
                callback.onAdShow();
            }

            @Override
            public void onClicked() {
                callback.onAdClick();
            }

            @Override
            public void onRewarded() {
                callback.onAdReward();
            }

            @Override
            public void onClosed() {
                callback.onAdClose();
                callback.onAdClose(Boolean.TRUE);
            }
        });
    }

    /** A full-screen ad without reward: shows a plain view with "233 Ad", reports show, click and close. */
    public void showInterstitialAd(final int pos, final IAdCallback callback) {
        PlainAds.showFullScreen(PlainAds.currentActivity(), "233 Ad", false, new PlainAds.Events() {
            @Override
            public void onShown() {
                callback.onAdShow();
            }

            @Override
            public void onClicked() {
                callback.onAdClick();
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                callback.onAdClose();
            }
        });
    }

    /**
     * Shows the banner strip. A position with a leading 1 before a banner position (1999000002 for
     * 999000002) hides the banner instead and reports close.
     */
    public void showBannerAd(final int pos, final IAdCallback callback) {
        if (pos >= HIDE_PREFIX) {
            if (bannerView != null && bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView = null;
            PlainAds.log("233 banner hidden " + (pos - HIDE_PREFIX));
            callback.onAdClose();
            return;
        }
        Activity activity = PlainAds.currentActivity();
        if (activity == null) {
            callback.onAdShowFailed(-1, "no activity");
            return;
        }
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = PlainAds.makeView(activity, "233 Ad");
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlainAds.log("233 banner clicked " + pos);
                callback.onAdClick();
            }
        });
        activity.addContentView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        PlainAds.log("233 banner shown " + pos);
        callback.onAdShow();
    }
}
