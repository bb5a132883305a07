package com.minovex.business.color.abtest;

import com.minovex.abtest.ABTestManager;

/**
 * Reads which picture-set plan the A/B config assigns.
 */
public class ColorAbChecker {

    /**
     * True when the served "imageGroupNum" is plan "a".
     */
    public static boolean isAbPlanA() {
        return "a".equalsIgnoreCase(ABTestManager.getInstance().getString("imageGroupNum", "c"));
    }
}
