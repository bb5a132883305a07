// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): a loaded express (template) banner. render() makes a plain view with
// "Pangle Ad" and reports render success; attached, it reports shown; a tap reports a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minovex.stubads.PlainAds;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Listener of an express interstitial: also told when it is dismissed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View view;
    private int slideIntervalTime;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setSlideIntervalTime(int intervalMs) {
        slideIntervalTime = intervalMs;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public View getExpressAdView() {
        return view;
    }

    public void render() {
        final View v = PlainAds.makeView(context, "Pangle Ad");
        view = v;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PlainAds.log("Pangle banner clicked " + adSlot.getCodeId());
                if (listener != null) {
                    listener.onAdClicked(clicked, 2);
                }
            }
        });
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                PlainAds.log("Pangle banner shown " + adSlot.getCodeId());
                if (listener != null) {
                    listener.onAdShow(attached, 2);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
        if (listener != null) {
            listener.onRenderSuccess(v, 320, 50);
        }
    }

    /**
     * Shows a loaded express interstitial as a plain "Pangle Ad" over the activity: reports shown, a tap
     * reports a click, the Close label reports dismiss (to an AdInteractionListener).
     */
    public void showInteractionExpressAd(Activity activity) {
        PlainAds.showFullScreen(activity, "Pangle Ad", false, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShow(view, 3);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(view, 3);
                }
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
        view = null;
    }
}
