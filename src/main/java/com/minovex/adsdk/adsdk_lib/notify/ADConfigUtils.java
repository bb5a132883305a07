/*
 * Holds a static table of ad platforms, each with a lowercase config name and an enabled flag, and
 * converts between platform enums, names and ad type names. The enable and lookup methods scan the
 * table row by row. Name lookups in both directions match only enabled rows. CheckADPlatformValid
 * walks the enabled rows and throws on the first platform whose checkValid fails.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import com.minovex.adsdk.adsdk_lib.impl.AdPlatformFactory;

/**
 * 广告平台的配置
 */
public class ADConfigUtils {

    /**
     * Flat array of three-value rows: platform, config name, enabled flag. Row i starts at index
     * i*3, so a new platform needs all three values in this order.
     */
    public static Object[] ADConfigSettings = {
            ADPlatform.AdMob, "admob", true,
            ADPlatform.FaceBook, "facebook", true ,
            ADPlatform.Unity, "unityads", false,
            ADPlatform.AppLovin, "applovin", false,
            ADPlatform.Vungle, "vungle", false,
            ADPlatform.AdColony, "adcolony", false,
            ADPlatform.ChartBoost, "chartboost", false,
            ADPlatform.IronSource, "ironsource", false,
            ADPlatform.Gsdk, "ad", false,
            ADPlatform.asdk, "buad", false,
            ADPlatform.MoPub, "mopub", false,
    };

    private static int ConfigStructSize = 3;

    /**
     * Computed once at class load: 33 entries / 3 gives 11 rows. A partial trailing row would be
     * dropped by the integer division.
     */
    private static int ConfigArraySize = ADConfigSettings.length / ConfigStructSize;


    public static void EnableADPlatform(ADPlatform Platform, boolean Enable) {
        for (int i=0; i<ConfigArraySize; i++) {
            if ((ADPlatform)ADConfigSettings[i*ConfigStructSize + 0] == Platform) {
                // Only the first matching row changes, and a platform not in the table is ignored
                // without error.
                ADConfigSettings[i*ConfigStructSize + 2] = Enable;
                break;
            }
        }
    }

    public static boolean IsEnableADPlatform(ADPlatform Platform) {
        for (int i=0; i<ConfigArraySize; i++) {
            if ((ADPlatform)ADConfigSettings[i*ConfigStructSize + 0] == Platform) {
                boolean Enabled = (boolean)ADConfigSettings[i*ConfigStructSize + 2];
                return Enabled;
            }
        }
        // Platforms absent from the table, such as None and Other, count as disabled.
        return false;
    }



    private static ADPlatform getADConfigSetting_ADPlatform(int index) {
        // Out-of-range indexes fall back to Other here, "other" for the name and false for the
        // flag.
        if ((index>= 0) && (index < ConfigArraySize)) {
            return ((ADPlatform)ADConfigSettings[index*ConfigStructSize + 0]);
        }
        return ADPlatform.Other;
    }
    private static String getADConfigSetting_Name(int index) {
        if ((index >= 0) && (index< ConfigArraySize)) {
            return ((String)ADConfigSettings[index*ConfigStructSize + 1]);
        }
        return "other";
    }
    private static boolean getADConfigSetting_Enable(int index) {
        if ((index >= 0) && (index < ConfigArraySize)) {
            return ((boolean)ADConfigSettings[index*ConfigStructSize + 2]);
        }
        return false;
    }


    /**
     * 名字 -> 广告平台
     */
    public static ADPlatform GetADPlatformFormString(String PlatformName) {
        if (PlatformName == null) {
            return ADPlatform.None;
        }
        String Platform_temp = PlatformName.toLowerCase();
        for (int i=0; i<ConfigArraySize; i++) {
            if ( getADConfigSetting_Enable(i) ){
                // The input is lowercased, but table names are compared as stored, so they must be
                // lowercase. A listed but disabled name still yields Other; for example, "Unity"
                // gives Other until Unity is enabled.
                if (getADConfigSetting_Name(i).equals(Platform_temp)) {
                    return getADConfigSetting_ADPlatform(i);
                }
            }
        }
        return ADPlatform.Other;
    }


    public static String GetADPlatformString(ADPlatform Platform) {
        for (int i=0; i<ConfigArraySize; i++) {
            if ( getADConfigSetting_Enable(i) ){
                if (getADConfigSetting_ADPlatform(i) == Platform) {
                    return getADConfigSetting_Name(i);
                }
            }
        }
        // Disabled or unlisted platforms map to "other"; for example, Vungle gives "other" while
        // its flag is false.
        return "other";
    }


    /**
     * 名字 --> 广告类型
     */
    public static ADType GetADTypeFormString(String TypeName) {
        if (TypeName == null) {
            return ADType.None;
        }
        // Matching ignores case, and an unknown name yields None, the same as null.
        String Type_temp = TypeName.toLowerCase();
        if (Type_temp.equals("banner")) {
            return ADType.Banner;
        } else if(Type_temp.equals("interstitial")) {
            return ADType.Interstitial;
        } else if(Type_temp.equals("reward")) {
            return ADType.Reward;
        } else if(Type_temp.equals("native")) {
            return ADType.Native;
        } else if(Type_temp.equals("splash")) {
            return ADType.Splash;
        }
        return ADType.None;
    }



    /**打开的广告平台必须检查合法性
     * 检查有效性
     */
    public static void CheckADPlatformValid() {
        for (int i=0; i<ConfigArraySize; i++) {
            ADPlatform ADPlatform = (ADPlatform)ADConfigSettings[i*ConfigStructSize + 0];
            boolean Enabled = (boolean)ADConfigSettings[i*ConfigStructSize + 2];
            if (Enabled) {
                // A new platform instance is created for each enabled row just to run checkValid.
                // Because the row is enabled, the exception message carries its real config name.
                boolean Valid = AdPlatformFactory.createPlatform(ADPlatform).checkValid();
                if (!Valid) {
                    throw new RuntimeException(GetADPlatformString(ADPlatform) + " checkValid Failed!");
                }
            }
        }
    }
}
