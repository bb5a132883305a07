/*
 * Holds the on/off state and channel name of each analytics platform in one flat array of triples,
 * which AnalyzeDispatcher consults on every call. Lookups scan the triples in order and match by
 * enum identity. Platforms missing from the table, such as None or Other, read as disabled. A
 * separate helper reads the Umeng channel from the app's manifest meta-data.
 */
package com.minovex.common.analyze;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 平台注册表
 */
public class PlatformRegistry {

    //平台对应的渠道名
    public static Object[] platformTable = {
            AnalyzePlatform.Appsfly, "appsfly", true,
            AnalyzePlatform.Firebase, "firebase", true,
            AnalyzePlatform.Facebook, "facebook", true,
            AnalyzePlatform.Umeng, "umeng", false,
            AnalyzePlatform.asdk, "asdk", false,
            AnalyzePlatform.Rangers, "rangers", false,
    };
    /**
     * Each entry spans three slots: the platform at offset 0, the channel name at 1 and the
     * enabled flag at 2. A new platform must append all three in that order.
     */
    private static int fieldCount = 3;
    /**
     * Computed once at class load as 18 slots / 3 = 6 platforms. If platformTable is replaced by a
     * longer array, this count stays at 6.
     */
    private static int platformCount = platformTable.length / fieldCount;

    /**
     * A platform not in the table is ignored. The flag is boxed back into its Object slot.
     */
    public static void setPlatformEnabled(AnalyzePlatform platform, boolean enabled) {
        for (int i = 0; i < platformCount; i++) {
            if ((AnalyzePlatform) platformTable[fieldCount * i + 0] == platform) {
                platformTable[fieldCount * i + 2] = enabled;
                return;
            }
        }
    }

    public static boolean isPlatformEnabled(AnalyzePlatform platform) {
        for (int i = 0; i < platformCount; i++) {
            if ((AnalyzePlatform) platformTable[fieldCount * i + 0] == platform) {
                return (boolean) platformTable[fieldCount * i + 2];
            }
        }

        return false;
    }

    /**
     * Returns the channel only when the platform is enabled. With the starting flags, Firebase
     * gives "firebase" but Umeng gives "other".
     */
    public static String getPlatformChannel(AnalyzePlatform platform) {
        for (int i = 0; i < platformCount; i++) {
            if (isEnabledAt(i)) {
                if (getPlatform(i) == platform) {
                    return getChannelName(i);
                }
            }
        }

        return "other";
    }

    private static AnalyzePlatform getPlatform(int pos) {
        if (pos >= 0 && pos < platformCount) {
            return (AnalyzePlatform) platformTable[fieldCount * pos + 0];
        }

        return AnalyzePlatform.Other;
    }

    private static String getChannelName(int pos) {
        if (pos >= 0 && pos < platformCount) {
            return (String) platformTable[fieldCount * pos + 1];
        }

        return "other";
    }

    private static boolean isEnabledAt(int pos) {
        if (pos >= 0 && pos < platformCount) {
            return (boolean) platformTable[fieldCount * pos + 2];
        }

        return false;
    }

    /**
     * Any exception, missing meta-data or missing key yields "" instead of throwing. A non-string
     * value is turned into its string form and trimmed.
     */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return "";
            }
            Object object = appInfo.metaData.get("UMENG_CHANNEL");
            if (object == null) {
                return "";
            }
            String result = object.toString();
            return result == null ? "" : result.trim();
        } catch (Throwable e) {
            return "";
        }
    }
}
