/*
 * Holds the single listener that AdMob's shared rewarded video instance calls, and fans its
 * callbacks out by ad unit. Tasks set or clear their listener with setListener, and the first set
 * made while an app context exists installs this object on the AdMob instance. Each callback goes
 * only to the listener of the unit that AdmobRewardTask reports as current, and is dropped when
 * none is set.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.minovex.adsdk.adsdk_lib.AdListener2;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob has one rewarded video instance with one listener; this registry is that listener and
 * passes each callback to the task of the ad unit last requested (AdmobRewardTask.getCurrentUnitId).
 */
class RewardedVideoListenerRegistry implements RewardedVideoAdListener {

    /**
     * Lazily created singleton. getInstance is synchronized, so only one instance is ever made.
     */
    private static RewardedVideoListenerRegistry instance;

    private final Map<String, RewardedVideoAdListener> listeners = new HashMap<>();
    /**
     * Install happens at most once. If the app context or the instance is missing, a later
     * setListener tries again.
     */
    private boolean installed = false;

    static synchronized RewardedVideoListenerRegistry getInstance() {
        if (instance == null) {
            instance = new RewardedVideoListenerRegistry();
        }
        return instance;
    }

    /**
     * Sets (or with null removes) the listener of an ad unit.
     */
    synchronized void setListener(String adUnitId, RewardedVideoAdListener listener) {
        if (listener == null) {
            // Removing a listener does not uninstall this object from AdMob. Callbacks for that
            // unit are simply dropped.
            listeners.remove(adUnitId);
            return;
        }
        listeners.put(adUnitId, listener);
        if (!installed && AdListener2.getAppContext() != null) {
            RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(AdListener2.getAppContext());
            if (ad != null) {
                ad.setRewardedVideoAdListener(this);
                installed = true;
            }
        }
    }

    private synchronized RewardedVideoAdListener current() {
        // The current unit id is read at each callback. A callback goes to whichever unit is
        // current when it arrives, not to the unit that started the load.
        return listeners.get(AdmobRewardTask.getCurrentUnitId());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The listener is fetched under the lock and called outside it.
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        RewardedVideoAdListener l = current();
        if (l != null) {
            l.onRewardedVideoCompleted();
        }
    }
}
