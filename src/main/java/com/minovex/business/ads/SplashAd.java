/*
 * Handles splash ads, using type code 1; the group is shown with its last flag set to true.
 * showSplash creates a handler and passes on the show callback. When the group finishes loading,
 * the ad is shown unless it is already showing. After close, the caller's listener runs first, and
 * then the group starts a new request if its previous one has finished.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

public class SplashAd extends BaseAdHandler {

    /**
     * adListener2 is not stored.
     */
    public SplashAd(AdListener2 adListener2, String adId) {
        super(adId);
        setAdType(1);
    }

    @Override
    public boolean showAd(Activity activity, ViewGroup container) {
        return AdGroupUtils.showGroup(activity, adId, container, true);
    }

    public static boolean showSplash(final Activity activity, final ViewGroup container, String adId, String scene, ActionCallback<String> animDoneListener, final ActionCallback<String> closeListener) {
        final SplashAd ad = new SplashAd(null, adId);
        ad.showCallback = animDoneListener;
        // This is replaced below by a wrapper that still calls closeListener first.
        ad.closeCallback = closeListener;
        ad.groupLoadCallback = new ActionCallback<String>() { //广告加载成功就不用exec
            @Override
            public void action(String adId) {
                if (!ad.isShowing()) {
                    ad.showAd(activity, container);
                }
            }
        };
        ad.closeCallback = new ActionCallback<String>() {

            @Override
            public void action(String closedId) {
                if (closeListener != null) {
                    closeListener.action(closedId);
                }
                IADGroupSet groupSet = AdGroupUtils.getGroupSet(adId);
                // A fresh request starts only once the previous one has finished, so a request
                // still in flight is not started again.
                if (groupSet != null && groupSet.IsRequestFinish()) {
                    groupSet.StartRequest();//fetch new ad
                }
            }
        };
        return ad.tryShow(activity, container, true);
    }

    public static void release(String adId) {
        AdGroupUtils.closeAd(adId);
    }
}
