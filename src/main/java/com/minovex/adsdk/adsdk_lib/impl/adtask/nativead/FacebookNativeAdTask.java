/*
 * Adapts a Facebook Audience Network NativeAd to AdTask. The constructor creates the ad and a
 * listener that maps error, load, click and impression callbacks onto the base class events.
 * requestAd clears the click flag and loads. show inflates the given layout, fills the advertiser
 * name, body and call-to-action texts, puts the view in the parent, registers it for interaction
 * and reports the show itself. hide unregisters the view and destroy destroys the ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Native task backed by a Facebook Audience Network NativeAd, drawn with the registered native
 * layout (title, description and button ids of AdResources) into the ad parent.
 */
class FacebookNativeAdTask extends AdTask {
    private final Context context;
    /**
     * Layout resource inflated anew by render on each show.
     */
    private final int layoutId;
    private final AdSdkContext adConfig;
    private NativeAd nativeAd;
    /**
     * Allows one click report per request; cleared in requestAd.
     */
    private boolean clicked;

    FacebookNativeAdTask(Context context, String adUnitID, int layoutId, AdSdkContext adConfig) {
        this.context = context;
        this.layoutId = layoutId;
        this.adConfig = adConfig;
        nativeAd = new NativeAd(context, adUnitID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A second error for a request already marked failed is only logged.
                if (state == IADTask.ADTask_State.E_FAIL) {
                    AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdFailedToLoad while state == ADTask_State.E_FAIL");
                    return;
                }
                // The SDK error is converted and stored before notifyLoadFailed, so that method
                // keeps it.
                setLastError(AdErrors.convert(adError.getErrorCode(), adError.getErrorMessage()));
                notifyLoadFailed(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load arriving outside a running request, for example after a timeout, is
                // dropped.
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdLoaded while state != ADTask_State.Requesting");
                    return;
                }
                notifyLoaded("");
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (!clicked) {
                    clicked = true;
                    notifyClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                markImpression();
            }
        });
    }

    @Override
    public void requestAd() {
        super.requestAd();
        clicked = false;
        if (nativeAd != null) {
            nativeAd.loadAd();
        }
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        View root = activity.findViewById(AdResources.AdIds.adParent);
        if (root instanceof ViewGroup) {
            render((ViewGroup) root);
        }
    }

    @Override
    public void show(ViewGroup parentView) {
        super.show(parentView);
        render(parentView);
    }

    private void render(ViewGroup parent) {
        // Nothing is drawn unless the SDK reports the ad loaded, although the base show has
        // already marked the task showing.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        // Inflated with the parent for layout params but not attached yet; it is added after the
        // parent is emptied.
        View adView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Only the title and button go in this list; the description is filled but not registered
        // as clickable.
        List<View> clickable = new ArrayList<>();
        TextView title = adView.findViewById(AdResources.AdIds.adTitleTv);
        if (title != null) {
            title.setText(nativeAd.getAdvertiserName());
            clickable.add(title);
        }
        TextView desc = adView.findViewById(AdResources.AdIds.adDescTv);
        if (desc != null) {
            desc.setText(nativeAd.getAdBodyText());
        }
        TextView button = adView.findViewById(AdResources.AdIds.adBtn);
        if (button != null) {
            button.setText(nativeAd.getAdCallToAction());
            clickable.add(button);
        }
        // Clears earlier content so the parent holds only this ad view.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        parent.addView(adView);
        nativeAd.registerViewForInteraction(adView, clickable);
        // The show is reported here, from the render, and not from an SDK callback; impressions
        // come separately through onLoggingImpression.
        notifyShown();
    }

    @Override
    public void hide() {
        super.hide();
        if (nativeAd != null) {
            // Releases the view registered in render.
            nativeAd.unregisterView();
        }
    }

    @Override
    public void destroy() {
        // Base destroy runs first and resets showing and state; then the SDK ad is destroyed and
        // dropped.
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
