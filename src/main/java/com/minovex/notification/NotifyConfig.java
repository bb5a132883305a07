package com.minovex.notification;

import com.minovex.abtest.ABTestManager;

/**
 * Style of the evening notification. By default it shows the regular texts; the A/B switch
 * "notifyappicon" turns on the alternative texts. Either way it shows the app icon, since no code
 * gives the notification a picture.
 */
public class NotifyConfig {

    public static boolean shouldUseAppIcon() {
        return ABTestManager.getInstance().isSwitchOn("notifyappicon", "off");
    }
}
