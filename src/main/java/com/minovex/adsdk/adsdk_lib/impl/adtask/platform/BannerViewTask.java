package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.minovex.adsdk.adsdk_lib.impl.error.AdError;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Shared part of the banner adapters whose SDK ad is a view (AdMob, AppLovin, Facebook, Gsdk): the view
 * is built and loaded on the main thread, and a show puts it into the container (the activity's
 * banner container when shown on an activity) at the banner config's height. Subclasses turn
 * their SDK callbacks into the onView* calls.
 */
abstract class BannerViewTask extends AdTask {

    protected final BaseBanner banner;
    protected View adView;
    /** one impression per display */
    private boolean impressed;

    BannerViewTask(BaseBanner banner) {
        this.banner = banner;
    }

    /**
     * Builds the SDK view, sets its listeners and starts its load. Null when it cannot be built.
     */
    protected abstract View createView();

    protected abstract void destroyView(View view);

    @Override
    public boolean isPreloadable() {
        return true;
    }

    @Override
    public void requestAd() {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                releaseView();
                adView = createView();
                if (adView == null) {
                    onViewFailed("create adView Error!", AdErrors.INTERNAL);
                }
            }
        });
    }

    protected void onViewLoaded() {
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        markLoaded("");
    }

    protected void onViewFailed(String message, int code) {
        onViewFailed(message, code, AdErrors.convert(code, message));
    }

    /** A failed load with the SDK's own conversion of its error. */
    protected void onViewFailed(String message, int code, AdError error) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        recordError(error);
        markFailed(message, code);
    }

    protected void onViewImpression() {
        if (!impressed) {
            impressed = true;
            markImpression();
        }
    }

    protected void onViewClicked() {
        onViewImpression();
        markClicked("");
    }

    protected void onViewClosed() {
        impressed = false;
        markClosed("");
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
                detach();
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
        detach();
    }

    private void detach() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private void releaseView() {
        if (adView != null) {
            detach();
            destroyView(adView);
            adView = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseView();
    }
}
