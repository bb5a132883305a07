/*
 * Static helpers over the SDK group set, looked up by ad id through AdManager.getSdk. Each helper
 * first fetches the group and returns false, an empty string or nothing when the id has no group.
 * Showing goes through showAdHandler. It registers the handler as the group's notifier, then
 * either shows through showGroup or reports a show failure to the handler and may restart loading.
 * A request restarts only when the previous one has finished.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.AppConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdGroupUtils {
    public static IADGroupSet getGroupSet(String adId) {
        return AdManager.getSdk().getGroupSet(adId);
    }

    public static boolean isCanShow(String adId) {
        return canShow(adId, false);
    }

    /**
     * A new load starts only when nothing is showable, the caller asked for a request and the
     * previous request has finished, so a request still in flight is not restarted.
     */
    public static boolean canShow(String adId, boolean startRequest) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return false;
        }
        boolean canShow = group.IsCanShowAD();
        if (!canShow && startRequest) {
            if (group.IsRequestFinish()) {
                group.StartRequest();
            }
        }
        return canShow;
    }

    public static void attachNotify(BaseAdHandler adHandler) {
        IADGroupSet group = getGroupSet(adHandler.adId);
        if (group == null) {
            return;
        }
        group.SetNotify(adHandler);
    }

    public static void detachNotify(String adId) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return;
        }
        group.SetNotify(null);
    }

    public static void startRequest(String adId) {
        IADGroupSet group = getGroupSet(adId);
        if (group != null) {
            group.StartRequest();
        }
    }

    /**
     * A banner with a container renders inside it. Every other case, including a banner with no
     * container, shows against the activity. Returns true only when the group reported a showable
     * ad.
     */
    public static boolean showGroup(Activity activity, String adId, ViewGroup container, boolean isBanner) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return false;
        }

        if (group.IsCanShowAD()) {
            if (!isBanner || container == null) {
                group.ShowAD(activity);
            } else {
                group.ShowAD(container);
            }

            return true;
        }

        return false;
    }

    public static boolean showAdHandler(Activity activity, BaseAdHandler adHandler, ViewGroup viewGroup, boolean startRequestWhenFailed) {
        IADGroupSet group = getGroupSet(adHandler.adId);
        if (group == null) {
            AdLog.log("[adui] 未配置广告位: " + adHandler.adId);
            return false;
        }
        // The handler becomes the notifier before showing, so the group's events reach it and its
        // logger.
        group.SetNotify(adHandler);
        if (AppConfig.CHANNEL.equals("vivo")) {
            group.SetAllowUserCloseAD(true);
        }
        if (group.IsCanShowAD()) {
            // A handler counts as a banner when its stored type equals the ordinal of
            // ADType.Banner.
            showGroup(activity, adHandler.adId, viewGroup, adHandler.getAdType() == ADType.Banner.ordinal());
            return true;
        } else {
            if (adHandler != null) {
                // The failure is reported before any reload starts, and the method then returns
                // false.
                adHandler.notifyShowFailed();
            }
            if (startRequestWhenFailed) {
                if (group.IsRequestFinish()) {
                    group.StartRequest();
                }
            }
        }

        return false;
    }

    public static boolean isShowing(String adId) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return false;
        }
        return group.IsShowing();
    }

    public static void closeAd(String adId) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return;
        }
        AdLog.log("[adui] CloseAD: " + adId);
        // The notifier is cleared before CloseAD, so the handler is no longer attached when the
        // group closes.
        group.SetNotify(null);
        group.CloseAD();
    }

    public static String getPlatform(String adId, String placement) {
        IADGroupSet group = getGroupSet(adId);
        if (group == null) {
            return "";
        }
        // Looks up the task by its placement id and maps that task's platform to its name.
        IADTask task = group.GetADTaskByTaskID(placement);
        if (task == null) {
            return "";
        }

        return ADConfigUtils.GetADPlatformString(task.GetADPlatform());
    }
}
