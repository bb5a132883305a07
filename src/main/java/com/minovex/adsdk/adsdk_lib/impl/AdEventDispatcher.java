package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad platform as the tasks see it: its entry in the ad config (keys, default placement),
 * whether its SDK is ready, and the activities it needs in the manifest.
 */
public abstract class AdEventDispatcher {

    protected final ADPlatform adPlatform;

    /** placement + platform -> platform placement id, filled by reportPlacement. */
    private static final Map<String, String> reportedPlacements = new HashMap<>();

    public AdEventDispatcher(ADPlatform adPlatform) {
        this.adPlatform = adPlatform;
    }

    public ADPlatform getPlatform() {
        return adPlatform;
    }

    /**
     * Whether tasks of this platform may request now. Platforms needing an SDK init start it here.
     */
    public boolean isReady(AdPlatformRegistry registry) {
        return true;
    }

    /**
     * Activities the platform's SDK shows its ads in; they must be declared in the manifest.
     */
    protected String[] getActivityClasses() {
        return new String[0];
    }

    /**
     * This platform's entry of the config "platforms" list; an empty object when it has none.
     */
    public JSONObject getConfig() {
        JSONObject config = AdConfigReader.getPlatformConfig(ADConfigUtils.GetADPlatformString(adPlatform));
        return config == null ? new JSONObject() : config;
    }

    public String getSdkKey() {
        JSONObject config = getConfig();
        String key = config.optString("sdkKey", "");
        if (key.length() == 0) {
            key = config.optString("appKey", "");
        }
        return key;
    }

    public String getPlacementId() {
        return getConfig().optString("placementId", "");
    }

    public String getDefaultPlacementId() {
        String id = getConfig().optString("defaultPlacementId", "");
        return id.length() > 0 ? id : getPlacementId();
    }

    /**
     * False when one of getActivityClasses is not declared in the app's manifest.
     */
    public boolean checkValid() {
        String[] classes = getActivityClasses();
        if (classes == null || classes.length == 0) {
            return true;
        }
        Context context = AdListener2.getContext();
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (String cls : classes) {
                boolean found = false;
                if (info.activities != null) {
                    for (ActivityInfo activityInfo : info.activities) {
                        if (cls.equals(activityInfo.name)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    AdLog.log(adPlatform + " checkValid: activity not declared: " + cls);
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Records which platform placement serves an app placement and reports it as an event.
     */
    public static void reportPlacement(ADPlatform platform, String placement, String placementId) {
        synchronized (reportedPlacements) {
            reportedPlacements.put(placement + platform, placementId);
        }
        Bundle bundle = new Bundle();
        bundle.putString("platform", ADConfigUtils.GetADPlatformString(platform));
        bundle.putString("placement", placement);
        bundle.putString("placement_id", placementId);
        AdListener2.sendEvent("adsdk_placement", bundle);
    }

    public static String getReportedPlacement(ADPlatform platform, String placement) {
        synchronized (reportedPlacements) {
            return reportedPlacements.get(placement + platform);
        }
    }
}
