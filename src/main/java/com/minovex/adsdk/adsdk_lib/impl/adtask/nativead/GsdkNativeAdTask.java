/*
 * Adapts a Tencent GDT NativeExpressAD to AdTask; the SDK builds and renders the ad view itself. A
 * request asks for one ad, and onADLoaded keeps the first view and renders it. Only
 * onRenderSuccess reports the load, while no-ad, an empty list and a render failure all go through
 * the shared onFailed. show moves the rendered view into the parent and reports the show. The
 * SDK's close callback removes the view, reports the close and asks the ad group to refresh.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Native task backed by a Gsdk (Tencent GDT) native express ad: the SDK renders the view, full
 * width and auto height. Loaded means rendered; the ad's close button closes it and the group
 * refreshes.
 */
class GsdkNativeAdTask extends AdTask {
    /**
     * Context whose ad group is refreshed after a close.
     */
    private final AdSdkContext adConfig;
    private NativeExpressAD nativeExpressAD;
    /**
     * View from the latest load; kept across shows until a new load replaces it or destroy
     * releases it.
     */
    private NativeExpressADView adView;
    /**
     * Allows one click report until the ad is closed.
     */
    private boolean clicked;

    GsdkNativeAdTask(Context context, String appKey, String adUnitID, AdSdkContext adConfig) {
        this.adConfig = adConfig;
        // Full width, with the height chosen by the SDK.
        nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appKey, adUnitID,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        onFailed(error.getErrorMsg(), error.getErrorCode());
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> views) {
                        // An empty answer counts as no fill, so the owner still hears a failure.
                        if (views == null || views.isEmpty()) {
                            onFailed("no fill", AdErrors.NO_FILL);
                            return;
                        }
                        // Removes and destroys the previous view before the new one takes the
                        // field.
                        releaseView();
                        adView = views.get(0);
                        // The load is reported only when rendering succeeds (onRenderSuccess); a
                        // render failure goes to onFailed instead.
                        adView.render();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        onFailed("render fail", AdErrors.INTERNAL);
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        // A render finishing outside a running request, for example after a
                        // timeout, is only logged.
                        if (state != IADTask.ADTask_State.Requesting) {
                            AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdLoaded while state != ADTask_State.Requesting");
                            return;
                        }
                        notifyLoaded("");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        markImpression();
                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        if (!clicked) {
                            clicked = true;
                            notifyClicked();
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        clicked = false;
                        // The ad's own close button takes the view out of whatever parent holds
                        // it.
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        notifyClosed("");
                        // The group is refreshed after the state returns to None, so the slot can
                        // request again.
                        GsdkNativeAdTask.this.adConfig.getAdGroup().RefreshAD();
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {
                        notifyLeftApplication("");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView view) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView view) {
                    }
                });
    }

    /**
     * Shared failure path for no-ad, empty list and render failure. A second failure in the same
     * request is dropped. The converted error is stored first, so notifyLoadFailed keeps it.
     */
    private void onFailed(String message, int code) {
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.log("warning...." + getName() + "[" + getIndex() + "] OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        setLastError(AdErrors.convert(code, message));
        notifyLoadFailed(message, code);
    }

    @Override
    public void requestAd() {
        super.requestAd();
        if (nativeExpressAD != null) {
            // Asks for one ad; onADLoaded would use only the first view anyway.
            nativeExpressAD.loadAD(1);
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
        // Without a rendered view nothing is drawn, though the base show has already marked the
        // task showing.
        if (adView == null) {
            return;
        }
        // A view can have only one parent, so it is detached from an earlier container first.
        // Showing in container A and then in B moves it from A to B.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Empties the target so it holds only the ad view.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        parent.addView(adView);
        // The show is reported from here; impressions come separately through onADExposure.
        notifyShown();
    }

    private void releaseView() {
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Takes the view out of its parent before destroying it, so no destroyed view stays on
            // screen.
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseView();
        // Dropped so that a requestAd after destroy makes no SDK call.
        nativeExpressAD = null;
    }
}
