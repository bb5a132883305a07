/*
 * Handles rewarded ads, using type code 3, and also receives reward notifications. OnRewarded only
 * sets a flag. On close, the handler logs the reward if one arrived, reports the id and the flag
 * to resultCallback, and then clears the flag.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.notify.IADRewardNotify;

public class RewardedAd extends BaseAdHandler implements IADRewardNotify {

    /**
     * Receives the ad id and whether a reward arrived before the close; when null, no one is told.
     */
    public BiActionCallback<String, Boolean> resultCallback = null;

    private boolean rewarded = false;

    public RewardedAd(String adId) {
        super(adId);
        setAdType(3);
    }


    @Override
    public boolean showAd(Activity activity, ViewGroup container) {
        return AdGroupUtils.showGroup(activity, adId, container, false);
    }

    @Override
    public void OnRewarded(String adId, Object obj, String platform) {
        rewarded = true;
    }

    @Override
    public void OnAdClosed(String adId) {
        super.OnAdClosed(adId);
        if (rewarded) {
            if (eventLogger != null) {
                eventLogger.sendLog(ADLogEventType.OnADRewarded, adId);
            }
        }
        if (resultCallback != null) {
            resultCallback.action(adId, rewarded);
        }
        // Reset after the callback, so a later show through the same handler starts out
        // unrewarded.
        rewarded = false;
    }

    /**
     * Checks availability only; nothing is shown.
     */
    public boolean tryShow(boolean createNew) {
        return AdGroupUtils.canShow(adId, createNew);
    }

    public static void release(String adId) {
        AdGroupUtils.closeAd(adId);
    }

}
