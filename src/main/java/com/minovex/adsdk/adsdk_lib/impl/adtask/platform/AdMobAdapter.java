package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobBanner;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * AdMob banner: an AdView of the banner config's size, loaded with the definition's unit id (the
 * dispatcher's default id when the definition has none) and put into the container on show.
 */
class AdMobAdapter extends AdTask {

    private final AdTaskDefinition definition;
    private final String unitId;
    private final AdMobBanner banner;
    private AdView adView;
    /** one impression per display */
    private boolean impressed;

    AdMobAdapter(AdTaskDefinition definition, String placementId, AdMobBanner banner, String defaultPlacementId) {
        this.definition = definition;
        this.unitId = placementId != null && placementId.length() > 0 ? placementId : defaultPlacementId;
        this.banner = banner;
    }

    @Override
    public boolean isPreloadable() {
        return true;
    }

    @Override
    public void requestAd() {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                load();
            }
        });
    }

    private void load() {
        if (adView == null) {
            adView = new AdView(AdListener2.getContext());
            adView.setAdSize((AdSize) banner.getAdSize());
            adView.setAdUnitId(unitId);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
                    return;
                }
                markLoaded("");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (state == IADTask.ADTask_State.E_FAIL) {
                    return;
                }
                String message = AdmobErrorConverter.getErrorMessage(errorCode);
                recordError(AdmobErrorConverter.toAdError(message, errorCode));
                markFailed(message, errorCode);
            }

            @Override
            public void onAdImpression() {
                impressOnce();
            }

            @Override
            public void onAdClicked() {
                impressOnce();
                markClicked("");
            }

            @Override
            public void onAdLeftApplication() {
                notifyLeftApplication("");
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void impressOnce() {
        if (!impressed) {
            impressed = true;
            markImpression();
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (activity != null) {
            View container = activity.findViewById(AdResources.AdIds.adBanner);
            if (container instanceof ViewGroup) {
                showAdIn((ViewGroup) container);
            }
        }
    }

    @Override
    public void showAdIn(final ViewGroup container) {
        if (container == null) {
            return;
        }
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if (adView == null) {
                    return;
                }
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        banner.getHeightPixels()));
                markShown();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        impressed = false;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }
}
