// Stand-in for the Chartboost SDK (not served by any registry): static ad calls. A cache request is
// filled at once (on the main thread); a show puts a plain "Chartboost Ad" view over the current activity
// and reports display, click, (for rewarded video) completion, close and dismiss to the delegate.
package com.chartboost.sdk;

import com.minovex.stubads.PlainAds;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void cacheInterstitial(final String location) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                interstitials.add(location);
                PlainAds.log("Chartboost interstitial loaded " + location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!interstitials.remove(location)) {
            return;
        }
        PlainAds.showFullScreen(PlainAds.currentActivity(), "Chartboost Ad", false, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (delegate != null) {
                    delegate.didDisplayInterstitial(location);
                }
            }

            @Override
            public void onClicked() {
                if (delegate != null) {
                    delegate.didClickInterstitial(location);
                }
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                if (delegate != null) {
                    delegate.didCloseInterstitial(location);
                    delegate.didDismissInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideos.add(location);
                PlainAds.log("Chartboost rewarded loaded " + location);
                if (delegate != null) {
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!rewardedVideos.remove(location)) {
            return;
        }
        PlainAds.showFullScreen(PlainAds.currentActivity(), "Chartboost Ad", true, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (delegate != null) {
                    delegate.didDisplayRewardedVideo(location);
                }
            }

            @Override
            public void onClicked() {
                if (delegate != null) {
                    delegate.didClickRewardedVideo(location);
                }
            }

            @Override
            public void onRewarded() {
                if (delegate != null) {
                    // The reward is always 1 in this stub, while the real SDK passes the reward
                    // amount set for the ad.
                    delegate.didCompleteRewardedVideo(location, 1);
                }
            }

            @Override
            public void onClosed() {
                if (delegate != null) {
                    delegate.didCloseRewardedVideo(location);
                    delegate.didDismissRewardedVideo(location);
                }
            }
        });
    }
}
