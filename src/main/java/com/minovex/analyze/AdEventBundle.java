/*
 * Collects one ad show, plus an optional click, into a single Bundle and logs it through
 * PbnAnalyze.RewardedAd. putShow starts a new bundle and replaces any earlier one, while putClick
 * and send do nothing until putShow has been called.
 */
package com.minovex.analyze;

import android.os.Bundle;

public class AdEventBundle {
    private Bundle bundle;

    public void putShow(String key, String adSource) {
        bundle = new Bundle();
        bundle.putString("show_ad", key);
        bundle.putString("show_"+adSource, "");
    }

    public void putClick(String key, String adSource) {
        if (bundle != null) {
            bundle.putString("clk_ad", key);
            bundle.putString("clk_"+adSource, "");
        }
    }

    public void send() {
        if (bundle != null) {
            PbnAnalyze.RewardedAd.logEvent(bundle);
        }
    }
}
