/*
 * Configures the analytics platforms at app start. Appsfly, Firebase and Facebook are switched on
 * and Umeng, Rangers and asdk off in PlatformRegistry. AnalyzeConfig then gets the device id and
 * callback for AppsFlyer, and the Facebook app id read from the app's string resources.
 */
package com.minovex.analyze;

import com.minovex.App;
import com.minovex.common.analyze.AnalyzeConfig;
import com.minovex.common.analyze.AnalyzePlatform;
import com.minovex.common.analyze.PlatformRegistry;
import com.minovex.library.base.DeviceUtil;
import com.tapgames.coloringtap.R;

public final class AnalyzeInit {

    public static void initAnalytics(App app) {
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Appsfly, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Firebase, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Facebook, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Umeng, false);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Rangers, false);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.asdk, false);

        // Properties are set after the enable flags. The device id is read through the App context
        // passed in.
        AnalyzeConfig.setProperty(AnalyzePlatform.Appsfly, "deviceId", DeviceUtil.getDeviceId(app));
        AnalyzeConfig.AppsFlyer.setCallback(new AppsFlyerCallback());
        AnalyzeConfig.setProperty(AnalyzePlatform.Facebook, "facebookId",
                app.getString(R.string.facebook_app_id));


    }
}
