/*
 * Wraps one AdColony zone's full-screen ad as an AdTask. requestAd prepares the options, destroys
 * any ad still held and asks AdColony for a new one. The listener turns fill, no-fill, open,
 * click, leave and close callbacks into the base class events. A filled AdColonyInterstitial stays
 * in a field until it is closed, released or found unusable when shown. AdTask.start sets the
 * state to Requesting before requestAd runs, and the fill callback checks that state.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * AdColony full-screen ad of one zone. prepare() builds the ad options (createAdOptions) and sets
 * up what the ad needs before each request; the rewarded subclass also sets the global reward
 * listener there (registerRewardListener).
 */
public class AdColonyAdTask extends AdTask {

    /**
     * Zone id passed on every request of this task.
     */
    protected final String zoneId;
    /**
     * Built on the first request by prepare and reused for later ones; subclasses may override
     * createAdOptions to build it differently.
     */
    protected AdColonyAdOptions adOptions;
    /**
     * Ad from the latest fill; null before a fill, after close, after a failed show and after
     * release.
     */
    private AdColonyInterstitial interstitial;

    public AdColonyAdTask(String zoneId) {
        this.zoneId = zoneId;
    }

    protected void createAdOptions() {
        adOptions = new AdColonyAdOptions();
    }

    /**
     * Runs at the start of each requestAd; the null check means options are created once per task.
     */
    protected void prepare() {
        if (adOptions == null) {
            createAdOptions();
        }
    }

    /**
     * Interstitials get no reward.
     */
    protected void registerRewardListener() {
    }

    @Override
    public void requestAd() {
        prepare();
        // Destroys an ad kept from an earlier request before a new fill can replace the field.
        releaseAd();
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // A fill arriving after a timeout, failure or earlier load is dropped, and its ad
                // is not stored.
                if (state != IADTask.ADTask_State.Requesting) {
                    AdLog.log("warning...." + getName() + "[" + getRequestId() + "] 回调onRequestFilled while state != ADTask_State.Requesting");
                    return;
                }
                interstitial = ad;
                markLoaded("");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Keeps a second failure from being reported for a request already marked failed.
                if (state == IADTask.ADTask_State.E_FAIL) {
                    return;
                }
                markFailed("no fill", AdErrors.NO_FILL);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                markShown();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                markClicked("");
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                notifyLeftApplication("");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // A closed ad is used up, so the field is cleared before the close reaches the
                // owner.
                interstitial = null;
                markClosed("");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdLog.log(getName() + " ad expiring");
            }
        }, adOptions);
    }

    @Override
    public void showAd(Activity activity) {
        // No ad, an expired ad or show() returning false each count as a close, so the owner's
        // state goes back to None instead of waiting for a show.
        if (interstitial == null || interstitial.isExpired() || !interstitial.show()) {
            AdLog.log(getName() + " show called without a valid ad");
            interstitial = null;
            markClosed("expired");
        }
    }

    private void releaseAd() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseAd();
    }
}
