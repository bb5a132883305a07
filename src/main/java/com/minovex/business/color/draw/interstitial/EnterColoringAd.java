/*
 * Shows the interstitial on entering the coloring page, gated by a static switch and by
 * canShowInterstitial. It returns what InterstitialAd.showInterstitial reports, or false when
 * gated.
 */
package com.minovex.business.color.draw.interstitial;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd;

public class EnterColoringAd extends ColoringAdHelper{
    private static boolean enable = true;
    public static void setEnabled(boolean enable) {
        EnterColoringAd.enable = enable;
    }

    public static boolean showEnterAd(Activity activity, InterstitialAd.AdClosedListener listener) {
        if (!enable) {
            return false;
        }
        if (canShowInterstitial()) {
            return InterstitialAd
                .showInterstitial(activity, "inter01", "enter_coloring_page", listener);
        }
        return false;
    }
}
