/*
 * The constructor reads the placement JSON ("type", "enable", "muted" and the "tasks" array) and
 * turns each source into an AdTaskDefinition through createTask. StartRequest opens a round, and
 * ShowAD shows the first loaded task. Tasks report back through the onTask* methods, which forward
 * to the IADGroupSetNotify and call checkRoundFinished to close the round. The round state
 * (requesting, startingRound, round, groupLoadNotified) and showingTask are shared by these paths.
 * Closing a full-screen ad calls RefreshAD, which opens a new round when none is running and
 * nothing is loaded.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.AdmobNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.AsdkNativeLoaderTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.FacebookNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.GsdkNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.MopubNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platform.AdMobTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platform.AsdkTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platform.BannerTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platform.ContextTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platform.NativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdColonyRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdmobRewardGroupTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.ChartboostRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.NextRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.SimpleAdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.splash.SplashFallbackTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.splash.SplashTask;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADRewardNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad sources of one app placement (ad id), built from its entry in the ad config. Sources are
 * kept in config order, which is their show priority. A request round starts every source that is
 * not loaded, busy or backing off (mode-1 sources one after another); the round ends when no source
 * is requesting any more, or after REQUEST_TIMEOUT_MS.
 */
public class ADGroupSet implements IADGroupSet, IADGroup {

    /**
     * 60 * 1000 = 60,000 ms, one minute per round.
     */
    static final long REQUEST_TIMEOUT_MS = 60 * 1000L;

    private final String adId;
    private final ADType adType;
    /**
     * "enable" defaults to 1 and any non-zero value enables the group; a disabled group never
     * requests or shows.
     */
    private final boolean enabled;
    /**
     * "muted" defaults to 0; any non-zero value sets it.
     */
    private final boolean muted;
    private final AdPlatformRegistry platformRegistry;
    private final AdSdkContext sdkContext;
    private final List<AdTaskDefinition> tasks = new ArrayList<>();

    private IADGroupSetNotify notify;
    /**
     * The task now on screen; while it is set, IsCanShowAD is false.
     */
    private AdTaskDefinition showingTask;
    private boolean allowUserClose = false;
    /**
     * True from StartRequest until checkRoundFinished finds no task in Requesting.
     */
    private boolean requesting = false;
    /**
     * True only during StartRequest's loop, so that callbacks fired from inside task.start()
     * neither end the round nor start another mode-1 source.
     */
    private boolean startingRound = false;
    /** set when a source loaded during the current round; the group-load event goes out once */
    private boolean groupLoadNotified = false;
    private boolean destroyed = false;
    /**
     * Numbers the rounds, so a timeout posted by an earlier round is ignored.
     */
    private int round = 0;
    /**
     * Created lazily on the main looper; it holds only round timeouts.
     */
    private Handler handler;

    public ADGroupSet(String adId, JSONObject placement, AdPlatformRegistry registry) {
        this.adId = adId;
        this.platformRegistry = registry;
        this.adType = ADConfigUtils.GetADTypeFormString(placement.optString("type"));
        this.enabled = placement.optInt("enable", 1) != 0;
        this.muted = placement.optInt("muted", 0) != 0;
        this.sdkContext = new AdSdkContext(this);

        JSONArray sources = placement.optJSONArray("tasks");
        if (sources != null) {
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (source == null) {
                    continue;
                }
                // A missing "platform" passes null here; then only a Splash placement still gets a
                // source, the fallback one.
                ADPlatform platform = ADConfigUtils.GetADPlatformFormString(source.optString("platform", null));
                String unitId = source.optString("unitId", "");
                AdTaskDefinition task = createTask(sdkContext, adType, platform, unitId);
                // Sources with no matching task, including any with an empty "unitId", are logged
                // and left out.
                if (task == null) {
                    AdLog.log("[" + adId + "] no task for " + adType + "/" + source.optString("platform"));
                    continue;
                }
                // The list keeps config order, and firstLoaded walks it from the start, so earlier
                // sources are shown first.
                tasks.add(task);
                AdEventDispatcher.reportPlacement(platform, adId, unitId);
            }
        }
    }

    /**
     * The task definition serving (type, platform), or null when there is none.
     *
     * Interstitials run on AdMob (SimpleAdTask, an AdMob InterstitialAd); banners on AdMob,
     * AppLovin, Facebook, Gsdk, asdk and MoPub; rewarded on AdMob, MoPub, AdColony, Chartboost and
     * Gsdk; native on AdMob, MoPub, asdk, Facebook and Gsdk; splash on Gsdk (SplashTask, which
     * needs a registered splash activity) and otherwise the fallback splash view (an AdMob view).
     * Other pairs get no source, and a placement without sources ends its requests with
     * OnAdLoadFailed.
     */
    static AdTaskDefinition createTask(AdSdkContext context, ADType type, ADPlatform platform, String unitId) {
        // An empty or missing unit id gives no source for any type, Splash included.
        if (unitId == null || unitId.length() == 0) {
            return null;
        }
        if (type == ADType.Reward) {
            if (platform == ADPlatform.AdMob) {
                return new AdmobRewardGroupTask(context, platform, unitId);
            }
            if (platform == ADPlatform.MoPub) {
                return new NextRewardTask(context, platform, unitId);
            }
            if (platform == ADPlatform.AdColony) {
                return new AdColonyRewardTask(context, platform, unitId);
            }
            if (platform == ADPlatform.ChartBoost) {
                return new ChartboostRewardTask(context, platform, unitId);
            }
            if (platform == ADPlatform.Gsdk) {
                return new com.minovex.adsdk.adsdk_lib.impl.adtask.reward.GsdkTask(context, platform, unitId);
            }
        } else if (type == ADType.Interstitial) {
            if (platform == ADPlatform.AdMob) {
                return new SimpleAdTask(context, platform, unitId);
            }
        } else if (type == ADType.Banner) {
            if (platform == ADPlatform.AdMob) {
                return new AdMobTask(context, platform, unitId);
            }
            if (platform == ADPlatform.AppLovin) {
                return new BannerTask(context, platform, unitId);
            }
            if (platform == ADPlatform.FaceBook) {
                return new NativeTask(context, platform, unitId);
            }
            if (platform == ADPlatform.Gsdk) {
                return new com.minovex.adsdk.adsdk_lib.impl.adtask.platform.GsdkTask(context, platform, unitId);
            }
            if (platform == ADPlatform.asdk) {
                return new AsdkTask(context, platform, unitId);
            }
            if (platform == ADPlatform.MoPub) {
                return new ContextTask(context, platform, unitId);
            }
        } else if (type == ADType.Splash) {
            if (platform == ADPlatform.Gsdk) {
                return new SplashTask(context, platform, unitId);
            }
            // Splash on any platform other than Gsdk, null included, gets the fallback task.
            return new SplashFallbackTask(context, platform, unitId);
        } else if (type == ADType.Native) {
            if (platform == ADPlatform.AdMob) {
                return new AdmobNativeTask(context, platform, unitId);
            }
            if (platform == ADPlatform.MoPub) {
                return new MopubNativeTask(context, platform, unitId);
            }
            if (platform == ADPlatform.asdk) {
                return new AsdkNativeLoaderTask(context, platform, unitId);
            }
            if (platform == ADPlatform.FaceBook) {
                return new FacebookNativeTask(context, platform, unitId);
            }
            if (platform == ADPlatform.Gsdk) {
                return new GsdkNativeTask(context, platform, unitId);
            }
        }
        return null;
    }

    public String getAdId() {
        return adId;
    }

    public ADType getAdType() {
        return adType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public AdPlatformRegistry getPlatformRegistry() {
        return platformRegistry;
    }

    public List<AdTaskDefinition> getTasks() {
        return tasks;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // ---------------------------------------------------------------- IADGroupSet

    @Override
    public boolean IsCanShowAD() {
        // Returns false while the group is disabled or an ad is on screen, even if sources are
        // loaded.
        if (!enabled || showingTask != null) {
            return false;
        }
        return firstLoaded() != null;
    }

    @Override
    public boolean IsRequestFinish() {
        return !requesting;
    }

    @Override
    public void StartRequest() {
        // Calls made while a round is open, after destroy, or on a disabled group are ignored.
        if (destroyed || !enabled || requesting) {
            return;
        }
        requesting = true;
        // Cleared so that the first load of this round sends OnAdGroupLoad again.
        groupLoadNotified = false;
        // The timeout below compares this number with round to tell whether it is stale.
        final int thisRound = ++round;
        startingRound = true;
        boolean serialStarted = false;
        for (AdTaskDefinition task : new ArrayList<>(tasks)) {
            // Mode-1 sources run one at a time: loaded ones are skipped, and the first whose
            // start() returns true stops the rest. For example, with A loaded and B, C waiting, A
            // is skipped and B starts; C waits for startNextSerial after B fails.
            if (task.getRequestMode() == 1) {
                if (serialStarted || task.GetState() == IADTask.ADTask_State.S_OK) {
                    continue;
                }
                serialStarted = task.start();
            } else {
                task.start();
            }
        }
        startingRound = false;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRoundTimeout(thisRound);
            }
        }, REQUEST_TIMEOUT_MS);
        // Checked at once, so a round in which no task is left requesting ends now. With zero
        // sources this gives OnAdLoadFailed straight away.
        checkRoundFinished();
    }

    @Override
    public void SetNotify(IADGroupSetNotify notify) {
        this.notify = notify;
    }

    public IADGroupSetNotify getNotify() {
        return notify;
    }

    @Override
    public void ShowAD(Activity activity) {
        // With nothing showable, or a null activity, nothing happens.
        AdTaskDefinition task = IsCanShowAD() ? firstLoaded() : null;
        if (task == null || activity == null) {
            return;
        }
        // Set before task.show, so a second ShowAD made during the show is refused.
        showingTask = task;
        AdLog.log("[" + adId + "] show " + task.getTaskName());
        task.show(activity);
    }

    @Override
    public void ShowAD(ViewGroup container) {
        AdTaskDefinition task = IsCanShowAD() ? firstLoaded() : null;
        if (task == null || container == null) {
            return;
        }
        showingTask = task;
        AdLog.log("[" + adId + "] show in view " + task.getTaskName());
        task.show(container);
    }

    @Override
    public void SetAllowUserCloseAD(boolean allow) {
        allowUserClose = allow;
    }

    public boolean isAllowUserCloseAD() {
        return allowUserClose;
    }

    @Override
    public boolean IsShowing() {
        return showingTask != null;
    }

    /**
     * Takes a view ad (banner, native, splash) off the screen. Full-screen ads close themselves.
     */
    @Override
    public void CloseAD() {
        AdTaskDefinition task = showingTask;
        if (task == null) {
            return;
        }
        // Only view ads are closed here; for Interstitial and Reward groups the call does nothing.
        if (adType == ADType.Banner || adType == ADType.Native || adType == ADType.Splash) {
            task.hide();
            showingTask = null;
            // The task is destroyed, and every task then gets S_FALSE.
            task.destroy();
            changeStatus(ADGroup_Status.S_FALSE);
        }
    }

    @Override
    public IADTask GetADTaskByTaskID(String taskId) {
        for (AdTaskDefinition task : tasks) {
            // Matches on unit id and returns the first match; a null or unknown id gives null.
            if (task.getUnitId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- IADGroup

    @Override
    public void RefreshAD() {
        if (destroyed) {
            return;
        }
        if (notify != null) {
            // OnAdTryRefresh is sent even when no request follows.
            notify.OnAdTryRefresh();
        }
        // A new round starts only when none is running and no source is loaded.
        if (IsRequestFinish() && !IsCanShowAD()) {
            StartRequest();
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public void setPaused(boolean paused) {
        for (AdTaskDefinition task : tasks) {
            if (paused) {
                task.onPause();
            } else {
                task.onResume();
            }
        }
    }

    public void destroy() {
        // The flag makes later load and fail callbacks return early; the pending timeout is
        // removed and every task destroyed.
        destroyed = true;
        notify = null;
        showingTask = null;
        requesting = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (AdTaskDefinition task : tasks) {
            task.destroy();
        }
    }

    // ---------------------------------------------------------------- task events

    private AdTaskDefinition firstLoaded() {
        for (AdTaskDefinition task : tasks) {
            if (task.isLoaded()) {
                return task;
            }
        }
        return null;
    }

    private void changeStatus(ADGroup_Status status) {
        // Sends the status to every task, iterating over a copy of the list.
        for (AdTaskDefinition task : new ArrayList<>(tasks)) {
            task.onGroupStatusChanged(status);
        }
    }

    private void onRoundTimeout(int timedOutRound) {
        // Ignores a timeout from an earlier round, or from a round that has already ended.
        if (round != timedOutRound || !requesting) {
            return;
        }
        for (AdTaskDefinition task : new ArrayList<>(tasks)) {
            // Each task is told to time out, then the round is checked again.
            task.timeout();
        }
        checkRoundFinished();
    }

    /**
     * Starts the next mode-1 source after one of them failed.
     */
    private void startNextSerial() {
        // Walks mode-1 sources in config order and stops at the first that is Requesting or
        // loaded. Otherwise it starts the first one in None whose start() succeeds.
        for (AdTaskDefinition task : new ArrayList<>(tasks)) {
            if (task.getRequestMode() != 1) {
                continue;
            }
            IADTask.ADTask_State state = task.getCurrentState();
            if (state == IADTask.ADTask_State.Requesting || state == IADTask.ADTask_State.S_OK) {
                return;
            }
            if (state == IADTask.ADTask_State.None && task.start()) {
                return;
            }
        }
    }

    private void checkRoundFinished() {
        // Does nothing outside a round or while StartRequest is still starting tasks.
        if (!requesting || startingRound) {
            return;
        }
        for (AdTaskDefinition task : tasks) {
            if (task.getCurrentState() == IADTask.ADTask_State.Requesting) {
                return;
            }
        }
        // The round ends, and the pending timeout is removed along with any other posted
        // callbacks.
        requesting = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Failure is reported only when no source holds an ad; a round that loaded something ends
        // quietly, because onTaskLoaded already reported it.
        if (firstLoaded() == null) {
            AdLog.log("[" + adId + "] request finished without ad");
            Bundle bundle = new Bundle();
            bundle.putString("ad_id", adId);
            // Analytics event "adsdk_group_fail", carrying the ad id.
            AdListener2.sendEvent("adsdk_group_fail", bundle);
            if (notify != null) {
                notify.OnAdLoadFailed();
            }
        }
    }

    public void onTaskLoaded(AdTaskDefinition task) {
        if (destroyed) {
            return;
        }
        if (notify != null) {
            // OnAdLoad goes out for every loaded source, while OnAdGroupLoad goes out only for the
            // first one in a round.
            notify.OnAdLoad(task.getUnitId());
        }
        if (!groupLoadNotified) {
            groupLoadNotified = true;
            // Every task learns that the group now has an ad.
            changeStatus(ADGroup_Status.S_OK);
            if (notify != null) {
                notify.OnAdGroupLoad(task.getUnitId());
            }
        }
        checkRoundFinished();
    }

    public void onTaskFailed(AdTaskDefinition task, String message, int code) {
        if (destroyed) {
            return;
        }
        // The next mode-1 source is started only for a mode-1 failure inside an open round, and
        // not while StartRequest is still in its loop.
        if (task.getRequestMode() == 1 && requesting && !startingRound) {
            startNextSerial();
        }
        checkRoundFinished();
    }

    /**
     * A task changed state without a callback (failed = false: it has an ad now).
     */
    public void onTaskUpdated(AdTaskDefinition task, boolean failed) {
        if (failed) {
            onTaskFailed(task, "", -1);
        } else {
            onTaskLoaded(task);
        }
    }

    public void onTaskShown(AdTaskDefinition task) {
        // Set here too, so ads shown by a path other than ShowAD still block further shows.
        showingTask = task;
        if (notify != null) {
            notify.OnAdShow(task.getUnitId());
        }
    }

    public void onTaskClicked(AdTaskDefinition task) {
        if (notify != null) {
            notify.OnAdClicked(task.getUnitId());
        }
    }

    public void onTaskLeftApplication(AdTaskDefinition task) {
        if (notify != null) {
            notify.OnAdLeavingApplication(task.getUnitId());
        }
    }

    public void onTaskRewarded(AdTaskDefinition task, Object reward, String rewardType) {
        // Rewards reach the listener only if it implements IADRewardNotify.
        if (notify instanceof IADRewardNotify) {
            ((IADRewardNotify) notify).OnRewarded(task.getUnitId(), reward, rewardType);
        }
    }

    /**
     * A shown ad is used up: the group has no ad any more, the closed event goes out, and
     * full-screen groups load the next one.
     */
    public void onTaskClosed(AdTaskDefinition task) {
        // Cleared only if the closing task is the one recorded as showing.
        if (showingTask == task) {
            showingTask = null;
        }
        changeStatus(ADGroup_Status.S_FALSE);
        // The listener is read once, so it cannot turn null between the check and the call.
        IADGroupSetNotify current = notify;
        if (current != null) {
            current.OnAdClosed(task.getUnitId());
        }
        // For full-screen groups, RefreshAD starts the next round only if none is running and no
        // other source is loaded.
        if (!destroyed && (adType == ADType.Interstitial || adType == ADType.Reward)) {
            RefreshAD();
        }
    }
}
