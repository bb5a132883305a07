// Stand-in for the MoPub SDK (not served by any registry): rewarded videos. A load succeeds at once; a show puts a plain view with
// "MoPub Ad" over the current activity and reports started, clicked, completed (reward) and closed.
package com.mopub.mobileads;

import com.minovex.stubads.PlainAds;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> LOADED = Collections.synchronizedSet(new HashSet<String>());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    /**
     * Every load succeeds here, unlike the MoPub SDK, which requests an ad over the network and
     * can report onRewardedVideoLoadFailure.
     */
    public static void loadRewardedVideo(final String adUnitId) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                LOADED.add(adUnitId);
                PlainAds.log("MoPub rewarded loaded " + adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return LOADED.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!LOADED.remove(adUnitId)) {
            if (listener != null) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
            return;
        }
        PlainAds.showFullScreen(PlainAds.currentActivity(), "MoPub Ad", true, new PlainAds.Events() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onRewardedVideoStarted(adUnitId);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onRewardedVideoClicked(adUnitId);
                }
            }

            @Override
            public void onRewarded() {
                if (listener != null) {
                    // The reward is fixed at one "coins" in this stub, whereas the SDK reports the
                    // reward set up for the ad unit.
                    listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
