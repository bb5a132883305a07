package com.minovex.business.color.draw.interstitial;

import com.debug.log.Logger;
import com.minovex.business.ads.InterstitialGate;
import com.minovex.library.base.PrefUtils;

/**
 * isFirstDay starts false and lives only in memory, while the completed-picture count persists in
 * preferences.
 */
public class ColoringAdHelper {
    static boolean isFirstDay = false;

    public static void loadAd() {
        InterstitialGate.getInstance().markShown();
    }

    /**
     * Counts only while isFirstDay is set; other days leave the stored count unchanged.
     */
    public static void countCompletedPic(){
        if(isFirstDay) {
            int count = PrefUtils.getInt("complete_count_pic", 0);
            ++count;
            PrefUtils.putInt("complete_count_pic", count);
            Logger.info("InterAd", "completeColor:" + count);
        }
    }

    public static void setIsFirstDay(boolean isFirstDay) {
        Logger.info("InterAd", "setIsFirstDay:" + isFirstDay);
        ColoringAdHelper.isFirstDay = isFirstDay;
    }

    /**
     * Outside the first day this is always true. On the first day it is true only when the gate
     * allows the current completed count.
     */
    public static boolean canShowInterstitial() {
        int count = PrefUtils.getInt("complete_count_pic", 0);
        Logger.info("InterAd", "inter ads:" + isFirstDay);
        return !isFirstDay || InterstitialGate.getInstance().canShowAtCount(count);
    }
}
