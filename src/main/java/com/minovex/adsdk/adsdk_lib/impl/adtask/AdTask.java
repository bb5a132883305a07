package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.error.AdError;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * One SDK ad object (the "inner" task a definition creates). Subclasses start the SDK request and
 * turn the SDK callbacks into the notify* / mark* events, which go to the owning definition.
 *
 * Two dialects are in use by the subclasses and both are served here: start/onStart/requestAd,
 * show/showAd/showAdIn, destroy/onDestroy, notify* / mark*, and the getters
 * getName/getTaskName and getIndex/getRequestId/getTaskId.
 */
public abstract class AdTask {

    protected IADTask.ADTask_State state = IADTask.ADTask_State.None;

    private AdTaskDefinition owner;
    private int requestId = 0;
    private boolean showing = false;
    private AdError lastError;

    void setOwner(AdTaskDefinition owner) {
        this.owner = owner;
    }

    public AdTaskDefinition getOwner() {
        return owner;
    }

    public String getName() {
        return owner != null ? owner.getTaskName() : getClass().getSimpleName();
    }

    public String getTaskName() {
        return getName();
    }

    /**
     * Number of the current request (counts from 1).
     */
    public int getRequestId() {
        return requestId;
    }

    public int getIndex() {
        return requestId;
    }

    public int getTaskId() {
        return requestId;
    }

    public IADTask.ADTask_State getState() {
        return state;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Whether the loaded ad may be kept for a later show (view ads that can be loaded ahead).
     */
    public boolean isPreloadable() {
        return false;
    }

    // ---------------------------------------------------------------- lifecycle

    public void start() {
        requestId++;
        lastError = null;
        state = IADTask.ADTask_State.Requesting;
        onStart();
    }

    public void onStart() {
        requestAd();
    }

    public void requestAd() {
    }

    public void show(Activity activity) {
        showing = true;
        showAd(activity);
    }

    public void show(ViewGroup container) {
        showing = true;
        showAdIn(container);
    }

    public void showAd(Activity activity) {
    }

    public void showAdIn(ViewGroup container) {
    }

    public void hide() {
        showing = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Abandons the display (splash skipped, view removed).
     */
    public void cancel() {
        showing = false;
    }

    public void destroy() {
        onDestroy();
        showing = false;
        state = IADTask.ADTask_State.None;
    }

    public void onDestroy() {
    }

    // ---------------------------------------------------------------- errors

    public AdError getLastError() {
        return lastError;
    }

    public void setLastError(AdError error) {
        lastError = error;
    }

    public void setError(AdError error) {
        setLastError(error);
    }

    public void recordError(AdError error) {
        setLastError(error);
    }

    // ---------------------------------------------------------------- events

    public void notifyLoaded(String info) {
        state = IADTask.ADTask_State.S_OK;
        AdLog.log(getName() + "[" + requestId + "] loaded " + info);
        if (owner != null) {
            owner.onTaskLoaded(this);
        }
    }

    public void markLoaded(String info) {
        notifyLoaded(info);
    }

    public void notifyLoadFailed(String message, int code) {
        state = IADTask.ADTask_State.E_FAIL;
        if (lastError == null) {
            lastError = AdErrors.convert(code, message);
        }
        AdLog.log(getName() + "[" + requestId + "] load failed " + code + " " + message);
        if (owner != null) {
            owner.onTaskFailed(this, message, code);
        }
    }

    public void markFailed(String message, int code) {
        notifyLoadFailed(message, code);
    }

    public void notifyShown() {
        showing = true;
        if (owner != null) {
            owner.onTaskShown(this);
        }
    }

    public void markShown() {
        notifyShown();
    }

    /**
     * The SDK counted an impression; the show itself was already reported.
     */
    public void markImpression() {
        AdLog.log(getName() + "[" + requestId + "] impression");
    }

    public void notifyClicked() {
        if (owner != null) {
            owner.onTaskClicked(this);
        }
    }

    public void markClicked(String info) {
        notifyClicked();
    }

    public void notifyClosed(String info) {
        showing = false;
        // a shown ad is used up
        state = IADTask.ADTask_State.None;
        if (owner != null) {
            owner.onTaskClosed(this);
        }
    }

    public void markClosed(String info) {
        notifyClosed(info);
    }

    public void notifyRewarded(Object reward, String rewardType) {
        if (owner != null) {
            owner.onTaskRewarded(this, reward, rewardType);
        }
    }

    public void notifyLeftApplication(String info) {
        if (owner != null) {
            owner.onTaskLeftApplication(this);
        }
    }

    /**
     * A video played to its end.
     */
    public void notifyCompleted(String info) {
        AdLog.log(getName() + "[" + requestId + "] completed " + info);
    }
}
