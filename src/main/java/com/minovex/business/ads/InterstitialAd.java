/*
 * Handles interstitial ads on top of BaseAdHandler, using type code 2. Every show path first asks
 * InterstitialGate whether an interstitial was shown too recently, or the welcome guide is
 * pending, and refuses if so. showInterstitial is the single-call entry: it creates a handler,
 * registers log entries, wires the close and show callbacks, attaches notifications and tries to
 * show. Both showing and closing stamp the gate's last-shown time, and closing also detaches
 * notifications, pairing with attachNotify.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.analyze.MarketingAnalyze;
import com.debug.log.Logger;

public class InterstitialAd extends BaseAdHandler {

    public InterstitialAd(String adId) {
        super(adId);
        setAdType(2);
    }

    @Override
    public boolean showAd(Activity activity, ViewGroup container) {
        return AdGroupUtils.showGroup(activity, adId, container, false);
    }

    @Override
    public boolean tryShow(Activity activity, ViewGroup container, boolean createNew) {
        if (isTooFrequent()) {
            Logger.log("InterAd", "TryToShowAD intercept too frequency");
            return false;
        }
        return super.tryShow(activity, container, createNew);
    }

    /**
     * Checks availability only and shows nothing; createNew is passed through to
     * AdGroupUtils.canShow.
     */
    public boolean tryShow(boolean createNew) {
        if (isTooFrequent()) {
            Logger.log("InterAd", "TryToShowAD intercept too frequency");
            return false;
        }
        return AdGroupUtils.canShow(adId, createNew);
    }

    public static boolean isTooFrequent() {
        return InterstitialGate.getInstance().isTooFrequent();
    }

    /**
     * Maps four lifecycle events to log names, all tagged with the same scene. The adId argument
     * selects the logger, not the ad that is shown.
     */
    public AdEventLogger createLogBuilder(String adId, String scene) {
        return getLogger(adId)
                .addEntry(ADLogEventType.Start, "try_to_show", scene)
                .addEntry(ADLogEventType.OnAdShow, "show_ad", scene)
                .addEntry(ADLogEventType.OnAdClicked, "clk_ad", scene)
                .addEntry(ADLogEventType.OnAdClosed, "close_ad", scene);
    }

    /**
     * 尝试显示插页广告。
     *
     * @param listener 广告关闭时被回调
     */
    public static boolean showInterstitial(Activity activity, String adId, String scene, AdClosedListener listener) {
        if (InterstitialAd.isTooFrequent()) {
            Logger.log("InterAd", "TryToShowAD intercept too frequency");
            return false;
        }

        InterstitialAd ad = new InterstitialAd(adId);
        // "ad_inter" is the logger key and is separate from the adId of the ad being shown.
        ad.createLogBuilder("ad_inter", scene);
        // The listener is called only on close, and a null listener is allowed because
        // notifyClosed checks for it.
        ad.closeCallback = (id) -> notifyClosed(listener, id);
        // On show, the marketing trigger check runs; the id passed in is ignored.
        ad.showCallback = (id) -> resetAnalytics(id);
        ad.attachNotify();
        // Passes a null container and createNew true to the base handler.
        return ad.tryShow(activity, null, true);
    }

    private static void notifyClosed(AdClosedListener listener, String id) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private static void resetAnalytics(String id) {
        MarketingAnalyze.InterAdMarketing.checkTrigger();
    }

    public static void release(String adId) {
        AdGroupUtils.closeAd(adId);
    }

    @Override
    public void OnAdShow(String adId) {
        super.OnAdShow(adId);
        InterstitialGate.getInstance().markShown();
    }

    @Override
    public void OnAdClosed(String adId) {
        super.OnAdClosed(adId);
        // Stamping again on close restarts the interval: with a 30 s gap, the next interstitial is
        // allowed 30 s after the close, not after the show.
        InterstitialGate.getInstance().markShown();
        detachNotify();
    }

    public interface AdClosedListener {
        void onAdClosed();
    }

}
