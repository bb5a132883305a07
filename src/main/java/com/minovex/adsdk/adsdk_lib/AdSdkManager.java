/*
 * Holds the SDK's global switches and lookup tables as static state shared by every caller: the
 * log and debug flags, per-platform enabling passed on to ADConfigUtils, and maps of placement
 * ids, native layouts and banner instances. A key that mixes a placement with a platform is the
 * placement string followed by the platform's string form. The same joining must be used when
 * storing and when reading, or lookups miss.
 */
package com.minovex.adsdk.adsdk_lib;

import com.minovex.adsdk.adsdk_lib.impl.AdConfigReader;
import com.minovex.adsdk.adsdk_lib.impl.AdEventDispatcher;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerMetrics;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk的管理类
 */
public class AdSdkManager {

    //日志开关
    public static Boolean logDisabled = true;

    //sdk测试模式
    public static Boolean debugMode = false;

    /**
     * Read by getPlacementId; a missing key yields -1 rather than null.
     */
    private static Map<String, Integer> placementIds = new HashMap<>(0);

    /**
     * Looked up by getAdInstance with the platform's string form followed by the second argument.
     */
    private static Map<String, BannerMetrics> adInstances = new HashMap<>();

    /**
     * Native ad layouts, keyed by placement + platform (addNativeAdLayout).
     */
    private static Map<String, Integer> nativeLayouts = new HashMap<>();

    public static Boolean getLogDisabled() {
        return logDisabled;
    }

    /**
     * 是否关闭日志
     */
    public static void setLogDisabled(Boolean logDisabled) {
        AdSdkManager.logDisabled = logDisabled;
    }

    /**
     * 设置一个广告平台SDK是否生效
     */
    public static void setPlatformEnabled(ADPlatform platform, boolean enable) {
        ADConfigUtils.EnableADPlatform(platform, enable);
    }

    /**
     * 开启测试模式
     */
    public static void setDebugMode(boolean debugMode) {
        AdSdkManager.debugMode = debugMode;
    }

    public static Boolean getDebugMode() {
        return debugMode;
    }


    public static String getPlacements() {
        return AdConfigReader.getConfigValue("placements");
    }


    public static void reportPlacement(ADPlatform platform, String placement, String placementId) {
        AdEventDispatcher.reportPlacement(platform, placement, placementId);
    }



    /**
     * For placement "home" and a platform whose string form is "X", this looks up the key "homeX".
     */
    public static int getPlacementIdForPlatform(String placement, ADPlatform platform) {
        return getPlacementId(placement + platform);
    }

    public static int getPlacementId(String placement) {
        Integer id = placementIds.get(placement);
        if (id == null) return -1;
        else return id;
    }

    /**
     * Registers the layout native ads of a placement on a platform are drawn with. Its views must
     * use the AdResources.AdIds ids.
     */
    public static void addNativeAdLayout(String placement, ADPlatform platform, int layoutId) {
        // A later call for the same placement and platform replaces the earlier layout.
        nativeLayouts.put(placement + platform, layoutId);
    }

    /**
     * -1 when no layout was registered.
     */
    public static int getNativeLayoutId(String placement, ADPlatform platform) {
        Integer id = nativeLayouts.get(placement + platform);
        return id == null ? -1 : id;
    }

    /**
     * Returns null when nothing is stored under that key.
     */
    public static BannerMetrics getAdInstance(ADPlatform platform, String t) {
        return adInstances.get(platform + t);
    }


    /**
     * 获取当前sdk版本
     */
    public static String getVersion() {
        return "2.3.2-beta";
    }

}
