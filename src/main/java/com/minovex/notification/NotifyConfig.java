package com.minovex.notification;

import com.minovex.abtest.ABTestManager;

/**
 * Style of the evening notification. By default it shows the picture of the day with the regular
 * texts; the A/B switch "notifyappicon" turns on the plain style (app icon and the alternative
 * texts).
 */
public class NotifyConfig {

    public static boolean shouldUseAppIcon() {
        return ABTestManager.getInstance().isSwitchOn("notifyappicon", "off");
    }
}
