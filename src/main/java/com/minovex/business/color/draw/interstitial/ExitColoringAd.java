/*
 * Handles the interstitial on leaving the coloring page for one activity. disable turns it off for
 * this instance for good, and showExitAdTracked also stores the outcome for getShown.
 */
package com.minovex.business.color.draw.interstitial;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd;

public class ExitColoringAd extends ColoringAdHelper {
    private Activity activity;
    private boolean enabled = true;
    private boolean shown = false;

    public ExitColoringAd(Activity activity) {
        this.activity = activity;
    }

    public void disable() {
        enabled = false;
    }

    public boolean showExitAd(InterstitialAd.AdClosedListener listener) {
        if (!enabled) {
            return false;
        }
        if (canShowInterstitial()) {
            return InterstitialAd
                .showInterstitial(activity, "inter01", "exit_coloring_page", listener);
        }
        return false;
    }

    /**
     * shown is overwritten on each call, including with false.
     */
    public boolean showExitAdTracked(InterstitialAd.AdClosedListener listener) {
        shown = showExitAd(listener);
        return shown;
    }

    public boolean getShown() {
        return shown;
    }
}
