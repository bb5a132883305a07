/*
 * Chartboost reports events through one process-wide delegate that only names a location. Each
 * instance therefore registers itself in the static ads map under its type and location when
 * load() runs. The delegate, installed by the first load(), finds the listener by event kind and
 * location. isLoaded and show pick the interstitial or rewarded call from adType, and destroy
 * unregisters the instance. Because the key includes the type, one location can hold an
 * interstitial and a rewarded ad at once. A second instance with the same type and location
 * replaces the first, so only the latest one to load gets events.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;

import java.util.HashMap;
import java.util.Map;

/**
 * One Chartboost location, as an interstitial or a rewarded video. Chartboost has a single global
 * delegate; it is installed once and hands each event to the ad of its location and type.
 */
public class ChartBoostAD {

    public enum ChartBoost_ADType {
        Interstitial,
        Reward
    }

    public interface Listener {
        void onLoaded();

        void onLoadFailed(String message, int code);

        void onShown();

        void onClicked();

        void onRewarded();

        void onClosed();
    }

    /**
     * Maps keys such as "Reward/level_end" to the instance that loaded last under them; every
     * access is synchronized on the map.
     */
    private static final Map<String, ChartBoostAD> ads = new HashMap<>();
    /**
     * Set once by installDelegate under the class lock and never reset.
     */
    private static boolean delegateSet;

    private final String location;
    /**
     * Set this before load(): load and destroy both build the map key from it, so changing it
     * between them leaves the old entry in place.
     */
    private ChartBoost_ADType adType = ChartBoost_ADType.Interstitial;
    private Listener listener;

    public ChartBoostAD(String location) {
        this.location = location;
    }

    public void setAdType(ChartBoost_ADType adType) {
        this.adType = adType;
    }

    public ChartBoost_ADType getAdType() {
        return adType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        // The delegate is installed before the cache call, so the cache result has a receiver.
        installDelegate();
        synchronized (ads) {
            // Registers the instance before caching, so a callback that arrives at once still
            // finds it. This replaces any earlier instance with the same key.
            ads.put(key(adType, location), this);
        }
        if (adType == ChartBoost_ADType.Reward) {
            Chartboost.cacheRewardedVideo(location);
        } else {
            Chartboost.cacheInterstitial(location);
        }
    }

    public boolean isLoaded() {
        // Asks Chartboost directly; no loaded flag is kept here.
        return adType == ChartBoost_ADType.Reward ? Chartboost.hasRewardedVideo(location)
                : Chartboost.hasInterstitial(location);
    }

    public void show() {
        if (adType == ChartBoost_ADType.Reward) {
            Chartboost.showRewardedVideo(location);
        } else {
            Chartboost.showInterstitial(location);
        }
    }

    public void destroy() {
        // Clearing the listener first means lookups return null even while the entry is still in
        // the map.
        listener = null;
        synchronized (ads) {
            // Removes the entry only if it is still this instance, so destroying an older instance
            // leaves a newer one's registration intact.
            if (ads.get(key(adType, location)) == this) {
                ads.remove(key(adType, location));
            }
        }
    }

    private static String key(ChartBoost_ADType type, String location) {
        // The enum's name joined to the location, for example "Interstitial/Default".
        return type + "/" + location;
    }

    private static Listener find(ChartBoost_ADType type, String location) {
        synchronized (ads) {
            ChartBoostAD ad = ads.get(key(type, location));
            // Null when nothing is registered under the key or the instance was destroyed.
            return ad == null ? null : ad.listener;
        }
    }

    /**
     * The delegate is installed once per process, and each callback below is a lookup by event
     * kind followed by one listener call.
     */
    private static synchronized void installDelegate() {
        if (delegateSet) {
            return;
        }
        delegateSet = true;
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                Listener l = find(ChartBoost_ADType.Interstitial, location);
                if (l != null) {
                    l.onLoaded();
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Listener l = find(ChartBoost_ADType.Interstitial, location);
                if (l != null) {
                    // Every load failure is reported with AdErrors.NO_FILL; the Chartboost error
                    // only supplies the message text.
                    l.onLoadFailed(String.valueOf(error), AdErrors.NO_FILL);
                }
            }

            @Override
            public void didDisplayInterstitial(String location) {
                Listener l = find(ChartBoost_ADType.Interstitial, location);
                if (l != null) {
                    l.onShown();
                }
            }

            @Override
            public void didClickInterstitial(String location) {
                Listener l = find(ChartBoost_ADType.Interstitial, location);
                if (l != null) {
                    l.onClicked();
                }
            }

            @Override
            public void didDismissInterstitial(String location) {
                Listener l = find(ChartBoost_ADType.Interstitial, location);
                if (l != null) {
                    l.onClosed();
                }
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    l.onLoaded();
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    l.onLoadFailed(String.valueOf(error), AdErrors.NO_FILL);
                }
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    l.onShown();
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    l.onClicked();
                }
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    // The reward amount is not passed on; the listener only learns that the video
                    // was completed.
                    l.onRewarded();
                }
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                Listener l = find(ChartBoost_ADType.Reward, location);
                if (l != null) {
                    l.onClosed();
                }
            }
        });
    }
}
