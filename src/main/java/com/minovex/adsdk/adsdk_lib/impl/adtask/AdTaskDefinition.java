package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.impl.AdEventDispatcher;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * One ad source of a group set: a platform and its unit id. It creates the SDK task (createTask or
 * createAdTask), keeps the source's state and passes the task's events to the group set.
 */
public abstract class AdTaskDefinition implements IADTask {

    protected final AdSdkContext adContext;
    protected final ADPlatform adPlatform;
    /** The platform's unit id; the three names are the same value. */
    protected final String placementId;
    protected final String unitId;
    protected final String adUnitId;
    /**
     * 0: requested together with the other sources; 1: requested one after another with the other
     * mode-1 sources of the group (platforms with one shared ad instance).
     */
    protected int requestMode = 0;
    protected String tag;

    private IADTask.ADTask_State state = IADTask.ADTask_State.None;
    private AdTask task;
    private final AdTaskOptions.AdTaskInfo taskInfo = new AdTaskOptions.AdTaskInfo();

    public AdTaskDefinition(AdSdkContext adContext, ADPlatform adPlatform, String unitId) {
        this.adContext = adContext;
        this.adPlatform = adPlatform;
        this.placementId = unitId;
        this.unitId = unitId;
        this.adUnitId = unitId;
        this.tag = "[" + (adContext != null ? adContext.getPlacementId() : "") + "/"
                + ADConfigUtils.GetADPlatformString(adPlatform) + "/" + getClass().getSimpleName() + "] ";
    }

    // ---------------------------------------------------------------- creation

    protected AdTask createTask() {
        return createAdTask();
    }

    protected AdTask createAdTask() {
        return null;
    }

    public AdTask getTask() {
        return task;
    }

    public AdSdkContext getSdkContext() {
        return adContext;
    }

    public AdSdkContext getOwner() {
        return adContext;
    }

    public String getTaskName() {
        return tag;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public AdTaskOptions.AdTaskInfo getTaskInfo() {
        return taskInfo;
    }

    @Override
    public ADPlatform GetADPlatform() {
        return adPlatform;
    }

    // ---------------------------------------------------------------- state

    public IADTask.ADTask_State GetState() {
        if (task != null && state == IADTask.ADTask_State.Requesting) {
            // tasks such as MoPub rewarded may learn of a cached ad without a callback
            IADTask.ADTask_State taskState = task.getState();
            if (taskState == IADTask.ADTask_State.S_OK) {
                setState(taskState);
                adContext.onTaskUpdated(this, false);
            }
        }
        return state;
    }

    public IADTask.ADTask_State getState() {
        return GetState();
    }

    public IADTask.ADTask_State getCurrentState() {
        return state;
    }

    public void setState(IADTask.ADTask_State state) {
        this.state = state;
    }

    public static String stateToString(IADTask.ADTask_State state) {
        return state == null ? "null" : state.name();
    }

    // ---------------------------------------------------------------- decisions

    /**
     * Whether this round should leave the source out: it failed recently, or its platform is not
     * ready (asking starts the platform's SDK init where there is one).
     */
    protected boolean isSkipped(AdTaskOptions.AdTaskInfo taskInfo) {
        if (taskInfo.isBackingOff(System.currentTimeMillis())) {
            return true;
        }
        ADGroupSet groupSet = adContext.getGroupSet();
        AdEventDispatcher dispatcher = groupSet.getPlatformRegistry().getDispatcher(adPlatform, true);
        if (dispatcher != null && !dispatcher.isReady(groupSet.getPlatformRegistry())) {
            AdLog.log(tag + "platform not ready, skipped");
            return true;
        }
        return false;
    }

    /**
     * Busy sources are not restarted: a request is running or the ad is on screen.
     */
    protected boolean isBusy() {
        return state == IADTask.ADTask_State.Requesting || (task != null && task.isShowing());
    }

    /**
     * Drops the SDK task, so the next request builds a fresh one.
     */
    protected void refresh() {
        if (task != null) {
            AdTask old = task;
            task = null;
            old.setOwner(null);
            old.destroy();
        }
        state = IADTask.ADTask_State.None;
    }

    public void onGroupStatusChanged(IADGroup.ADGroup_Status status) {
    }

    // ---------------------------------------------------------------- driven by the group set

    /**
     * Starts a request unless the source is busy, already has an ad, or is skipped. Returns true
     * when a request is running afterwards.
     */
    public boolean start() {
        if (state == IADTask.ADTask_State.S_OK || isBusy()) {
            return state == IADTask.ADTask_State.Requesting;
        }
        if (isSkipped(taskInfo)) {
            return false;
        }
        if (task == null) {
            try {
                task = createTask();
            } catch (RuntimeException e) {
                AdLog.log(tag + "create task failed: " + e.getMessage());
                task = null;
            }
            if (task == null) {
                state = IADTask.ADTask_State.E_FAIL;
                taskInfo.onFailed(System.currentTimeMillis());
                return false;
            }
            task.setOwner(this);
        }
        state = IADTask.ADTask_State.Requesting;
        taskInfo.onRequest(System.currentTimeMillis());
        AdLog.log(tag + "request");
        try {
            task.start();
        } catch (RuntimeException e) {
            AdLog.log(tag + "request failed: " + e);
            onTaskFailed(task, String.valueOf(e.getMessage()), -1);
        }
        return state == IADTask.ADTask_State.Requesting;
    }

    /**
     * Gives up a request that got no answer in time.
     */
    public void timeout() {
        if (state == IADTask.ADTask_State.Requesting) {
            AdLog.log(tag + "request timeout");
            refresh();
            state = IADTask.ADTask_State.E_FAIL;
            taskInfo.onFailed(System.currentTimeMillis());
        }
    }

    public boolean isLoaded() {
        return GetState() == IADTask.ADTask_State.S_OK && task != null;
    }

    public boolean isShowing() {
        return task != null && task.isShowing();
    }

    public void show(Activity activity) {
        if (task != null) {
            task.show(activity);
        }
    }

    public void show(ViewGroup container) {
        if (task != null) {
            task.show(container);
        }
    }

    public void hide() {
        if (task != null) {
            task.hide();
        }
    }

    public void onResume() {
        if (task != null) {
            task.onResume();
        }
    }

    public void onPause() {
        if (task != null) {
            task.onPause();
        }
    }

    public void destroy() {
        refresh();
    }

    // ---------------------------------------------------------------- task events

    void onTaskLoaded(AdTask source) {
        if (source != task) {
            return;
        }
        state = IADTask.ADTask_State.S_OK;
        taskInfo.onLoaded();
        adContext.getGroupSet().onTaskLoaded(this);
    }

    void onTaskFailed(AdTask source, String message, int code) {
        if (source != task) {
            return;
        }
        state = IADTask.ADTask_State.E_FAIL;
        taskInfo.onFailed(System.currentTimeMillis());
        adContext.getGroupSet().onTaskFailed(this, message, code);
    }

    void onTaskShown(AdTask source) {
        if (source == task) {
            adContext.getGroupSet().onTaskShown(this);
        }
    }

    void onTaskClicked(AdTask source) {
        if (source == task) {
            adContext.getGroupSet().onTaskClicked(this);
        }
    }

    void onTaskClosed(AdTask source) {
        if (source != task) {
            return;
        }
        state = IADTask.ADTask_State.None;
        adContext.getGroupSet().onTaskClosed(this);
    }

    void onTaskRewarded(AdTask source, Object reward, String rewardType) {
        if (source == task) {
            adContext.getGroupSet().onTaskRewarded(this, reward, rewardType);
        }
    }

    void onTaskLeftApplication(AdTask source) {
        if (source == task) {
            adContext.getGroupSet().onTaskLeftApplication(this);
        }
    }
}
