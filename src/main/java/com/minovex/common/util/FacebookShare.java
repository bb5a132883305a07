/*
 * Opens Facebook pages and posts, preferring the installed app and falling back to any link
 * handler. Each path logs whether the generic fallback opened the link and whether the Facebook
 * app is installed.
 */
package com.minovex.common.util;

import android.content.Context;
import android.content.Intent;

import com.minovex.analyze.PbnAnalyze;

public class FacebookShare {

    public static void checkFacebookState(Context context) {

        // Tries the page deep link first, then the web page. logOpenLink receives false when the
        // deep link opened and true when the web fallback did; if both fail, only the install
        // state is logged.
        boolean open = DeviceUtils.openLink(context, "fb://page/100000000000000");

        if (!open) {
            open = DeviceUtils.openLink(context, "https://social.example/studio/");
            if (open) {
                PbnAnalyze.FacebookOpen.logOpenLink(true);
            }
        } else {
            PbnAnalyze.FacebookOpen.logOpenLink(false);
        }

        PbnAnalyze.FacebookOpen.logInstallFb(DeviceUtils.isAppInstalled(context, "com.facebook.katana"));
    }

    public static void shareDefaultPost(Context context) {
        shareWithFallback(context, null, "https://social.example/studio/posts/100000000000001");
    }

    /**
     * With the app installed, the deep link is tried first, then the fallback URL restricted to
     * the app's package. Without the app, or if both of those fail, the fallback URL goes to any
     * handler. logOpenLink(false) covers both in-app paths.
     */
    public static void shareWithFallback(Context context, String deepLink, String fallbackUrl) {

        boolean isFbInstalled = DeviceUtils.isAppInstalled(context, "com.facebook.katana");
        boolean open = false;
        if (isFbInstalled) {

            open = DeviceUtils.openLink(context, deepLink);

            if (!open) {
                // Deep link failed: open the fallback URL inside the Facebook app
                open = openUrl(true, context, fallbackUrl);

            }
        }

        if (!open) {
            open = DeviceUtils.openLink(context, fallbackUrl);
            if (open) {
                PbnAnalyze.FacebookOpen.logOpenLink(true);
            }
        } else {
            PbnAnalyze.FacebookOpen.logOpenLink(false);
        }

        PbnAnalyze.FacebookOpen.logInstallFb(isFbInstalled);
    }

    /**
     * Any exception from building or starting the intent, such as no activity handling it, yields
     * false instead of propagating.
     */
    private static boolean openUrl(boolean allApp, Context context, String url) {
        try {
            Intent i = DeviceUtils.createViewIntent(url);
            if (allApp) {
                i.setPackage("com.facebook.katana");
            }
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
