package com.minovex.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class GooglePlayUtils {

    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * True when the Google Play Store app is installed and enabled.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager()
                    .getApplicationInfo(PLAY_STORE_PACKAGE, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens url. A Play Store link (market:// or play.google.com) is opened in the Play Store app
     * when it is available; anything else, or a failed attempt, goes to any app that views the
     * url. Returns false for a null context, an empty url, or when nothing could be opened.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (isPlayStoreUrl(url) && isGooglePlayAvailable(context)) {
            Intent intent = DeviceUtils.createViewIntent(url);
            intent.setPackage(PLAY_STORE_PACKAGE);
            if (start(context, intent)) {
                return true;
            }
        }
        return DeviceUtils.openLink(context, url);
    }

    private static boolean isPlayStoreUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("market".equalsIgnoreCase(scheme)) {
            return true;
        }
        String host = uri.getHost();
        return host != null && host.equalsIgnoreCase("play.google.com");
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
