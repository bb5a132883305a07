/*
 * Throttles interstitial ads for the whole process. A lazily created singleton holds the time of
 * the last shown interstitial. It also holds two A/B-tuned limits, read once when the instance is
 * built: the minimum gap ("interInterval", in seconds) and the completed-picture count from which
 * ads may start ("interStart").
 */
package com.minovex.business.ads;

import com.minovex.abtest.ABTestManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.crash.CrashReporter;
import com.debug.log.Logger;

public class InterstitialGate {
    /**
     * Starts at 0, so before the first show the elapsed time is huge and the time test passes.
     */
    private long lastShownTime;
    /**
     * Converts seconds to milliseconds; the default of 30 gives 30000.
     */
    private final int intervalMillis = ABTestManager.getInstance().getInt("interInterval", 30) * 1000;

    private final int startCount = ABTestManager.getInstance().getInt("interStart", 1);
    private static InterstitialGate instance;

    public static InterstitialGate getInstance() {
        if(instance == null) {
            instance = new InterstitialGate();
        }
        return instance;
    }

    private InterstitialGate() {

    }

    public void markShown() {
        lastShownTime = System.currentTimeMillis();
        CrashReporter.addEvent("[adui] inter AD markShow!");
    }

    boolean isTooFrequent() {
        // Example: a show at time t and a check at t+20000 with a 30000 interval gives true, so
        // the ad is refused.
        boolean tm = System.currentTimeMillis() - lastShownTime < intervalMillis;
        // the welcome guide is only checked once the interval has passed
        boolean b = tm || GuideManager.needShowWelcome();
        if(b) {
            AdLog.log("[adui] inter isTooFrequency!!");
        }

        return b;
    }

    public boolean canShowAtCount(int count) {
        Logger.log("InterAd", "count:" + count + "interStart:" + startCount);
        // True once count reaches interStart. With the default of 1, the first finished picture
        // passes.
        return count >= startCount;
    }

}
