/*
 * Base for one ad unit. It receives the group's notifications, logs each through an optional
 * AdEventLogger, then calls the matching optional callback. Subclasses set the ad type and
 * implement showAd. tryShow hands the handler to AdGroupUtils.showAdHandler, which registers it as
 * notifier, and requestAd starts loading when nothing is showable. Static helpers expose
 * readiness, requests and platform names by id.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;

public abstract class BaseAdHandler implements IADGroupSetNotify {

    /**
     * ad unit id,
     * 如 banner01
     */
    public String adId = "";
    /**
     * Also used as the logger's analytics mode, so a handler of type 1 (banner) logs locally but
     * sends nothing to Analytics.
     */
    private int adType = 0;

    protected AdEventLogger eventLogger = null;

    protected BaseAdHandler(String id) {
        adId = id;
    }

    protected void setAdType(int type) {
        adType = type;
    }

    public int getAdType() {
        return adType;
    }

    public boolean isAdReady() {
        return isReady(adId);
    }

    public boolean showAd(Activity activity) {
        return showAd(activity, null);
    }

    /**
     * The logger is built once, so the prefix and ad type of the first call stick and later
     * prefixes are ignored. setAdType must therefore come before this call.
     */
    public AdEventLogger getLogger(String prefix) {
        if (eventLogger == null) {
            eventLogger = new AdEventLogger(adId, adType, prefix);
        }

        return eventLogger;
    }

    /**
     * Until getLogger has been called, events are not logged, but callbacks still run.
     */
    public void logEvent(ADLogEventType eventType, String v) {
        if (eventLogger != null) {
            eventLogger.sendLog(eventType, v);
        }
    }

    public interface BiActionCallback<T1, T2> {
        void action(T1 p1, T2 p2);
    }

    public interface ActionCallback<T> {
        void action(T v);
    }

    /**
     * Each callback is optional and runs after its event is logged. String callbacks receive the
     * task id.
     */
    public BaseAdHandler.ActionCallback<String> clickCallback = null;
    public BaseAdHandler.ActionCallback<String> closeCallback = null;
    public BaseAdHandler.ActionCallback<String> leaveCallback = null;
    public BaseAdHandler.ActionCallback<String> loadCallback = null;
    public BaseAdHandler.ActionCallback<String> groupLoadCallback = null;
    public BaseAdHandler.ActionCallback<AdEmptyEvent> loadFailedCallback = null;
    public BaseAdHandler.ActionCallback<String> showCallback = null;
    public BaseAdHandler.ActionCallback<AdEmptyEvent> showFailedCallback = null;

    public class AdEmptyEvent {
    }

    @Override
    public void OnAdClicked(String taskId) {
        logEvent(ADLogEventType.OnAdClicked, taskId);
        if (clickCallback != null) {
            clickCallback.action(taskId);
        }
    }

    @Override
    public void OnAdClosed(String taskId) {
        AdLog.log("[adui] OnAdClosed: " + taskId);
        logEvent(ADLogEventType.OnAdClosed, taskId);
        if (closeCallback != null) {
            closeCallback.action(taskId);
        }
    }

    @Override
    public void OnAdLeavingApplication(String taskId) {
        logEvent(ADLogEventType.OnAdLeavingApplication, taskId);
        if (leaveCallback != null) {
            leaveCallback.action(taskId);
        }
    }

    @Override
    public void OnAdLoad(String taskId) {
        logEvent(ADLogEventType.OnAdLoad, taskId);
        if (loadCallback != null) {
            loadCallback.action(taskId);
        }
    }

    @Override
    public void OnAdGroupLoad(String taskId) {
        logEvent(ADLogEventType.OnAdGroupLoad, taskId);
        if (groupLoadCallback != null) {
            groupLoadCallback.action(taskId);
        }
    }

    @Override
    public void OnAdLoadFailed() {
        logEvent(ADLogEventType.OnAdLoadFailed, "");
        if (loadFailedCallback != null) {
            // Failure callbacks carry no data, so null is passed in place of an AdEmptyEvent.
            loadFailedCallback.action(null);
        }
    }

    @Override
    public void OnAdShow(String taskId) {
        logEvent(ADLogEventType.OnAdShow, taskId);
        if (showCallback != null) {
            showCallback.action(taskId);
        }
    }

    /**
     * Not part of the SDK interface. AdGroupUtils.showAdHandler calls it when no ad can be shown.
     */
    public void notifyShowFailed() {
        logEvent(ADLogEventType.OnAdShowFailed, "");
        if (showFailedCallback != null) {
            showFailedCallback.action(null);
        }
    }

    @Override
    public void OnAdTryRefresh() {
        logEvent(ADLogEventType.OnAdTryRefresh, "");
    }

    public abstract boolean showAd(Activity activity, ViewGroup viewGroup);

    public boolean tryShow(Activity activity, ViewGroup viewGroup, boolean startRequestWhenFailed) {
        AdLog.log("[adui] TryToShowAD type = " + AdType.typeName(adType) + ", id = " + adId);
        // Start is logged before the attempt, so every try is counted whether or not it shows.
        logEvent(ADLogEventType.Start, "");

        return AdGroupUtils.showAdHandler(activity, this, viewGroup, startRequestWhenFailed);
    }

    /**
     * notify true also makes this handler the group's notifier. Loading starts only when nothing
     * is showable and the last request has finished.
     */
    public void requestAd(boolean notify) {
        IADGroupSet group = AdGroupUtils.getGroupSet(adId);
        if (group == null) {
            return;
        }
        if (notify) {
            group.SetNotify(this);
        }
        if (!group.IsCanShowAD() && group.IsRequestFinish()) {
            group.StartRequest();
        }
    }

    public boolean isShowing() {
        return AdGroupUtils.isShowing(adId);
    }

    public void attachNotify() {
        AdGroupUtils.attachNotify(this);
    }

    public void detachNotify() {
        AdGroupUtils.detachNotify(adId);
    }

    public static void startRequest(String id) {
        AdGroupUtils.startRequest(id);
    }

    public static boolean isReady(String id) {
        return AdGroupUtils.isCanShow(id);
    }

    /**
     * @return platform name, or an empty string if the group or task is missing
     */
    public static String getPlatform(String adId, String placement) {
        return AdGroupUtils.getPlatform(adId, placement);
    }
}
