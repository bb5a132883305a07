/*
 * Routes MoPub rewarded video callbacks to the task waiting on each ad unit. Tasks join with
 * register and leave with unregister. Each callback looks up its unit in a static map and is
 * dropped when no task is registered for it. The one listener is handed to MoPub both on register
 * and from onMoPubInitialized, so whichever of the two runs later still leaves it in place.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * MoPub takes one rewarded video listener for all ad units; it is installed once the SDK is
 * initialized (MoPubSdk) and passes each callback to the MoPubRewardTask registered for the unit.
 */
public class AdTaskHelper {

    /**
     * Maps each ad unit id to its task, and a second register for the same unit replaces the
     * first. Every access goes through synchronized static methods, so the class object is the
     * lock.
     */
    private static final Map<String, MoPubRewardTask> tasks = new HashMap<>();

    /**
     * Each callback fetches its task under the class lock through get, then calls the task after
     * that lock is released.
     */
    private static final MoPubRewardedVideoListener dispatcher = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoLoadSuccess(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoLoadFailure(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoStarted(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoPlaybackError(adUnitId, errorCode);
            }
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoClicked(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            MoPubRewardTask task = get(adUnitId);
            if (task != null) {
                task.onRewardedVideoClosed(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Completion carries a set of unit ids. Every registered task in the set is told, and
            // each one receives the whole set, not only its own id.
            if (adUnitIds == null) {
                return;
            }
            for (String adUnitId : adUnitIds) {
                MoPubRewardTask task = get(adUnitId);
                if (task != null) {
                    task.onRewardedVideoCompleted(adUnitIds, reward);
                }
            }
        }
    };

    /**
     * Also (re)installs the shared listener, in case the SDK was initialized without an Activity
     * and onMoPubInitialized never ran.
     */
    public static synchronized void register(String adUnitId, MoPubRewardTask task) {
        tasks.put(adUnitId, task);
        // The listener is set again on every register, replacing whatever MoPub held before.
        MoPubRewardedVideos.setRewardedVideoListener(dispatcher);
    }

    public static synchronized void unregister(String adUnitId) {
        // Callbacks that arrive later for this unit find no task and are dropped.
        tasks.remove(adUnitId);
    }

    private static synchronized MoPubRewardTask get(String adUnitId) {
        return tasks.get(adUnitId);
    }

    /**
     * Called by MoPubSdk when the SDK finished its init with rewarded video support.
     */
    public static void onMoPubInitialized() {
        MoPubRewardedVideos.setRewardedVideoListener(dispatcher);
    }
}
