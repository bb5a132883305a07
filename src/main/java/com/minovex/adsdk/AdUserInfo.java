package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * User attributes sent with the ad config request: days since first launch and the install
 * channel (installing store's package).
 */
public class AdUserInfo {

    private static final String PREFS = "adsdk_user_info";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Records the first-launch time once.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_FIRST_TIME)) {
            prefs.edit().putLong(KEY_FIRST_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * 1 on the day of the first launch, 2 the day after, and so on.
     */
    public static int getLiveDays(Context context) {
        if (context == null) {
            return 1;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long first = prefs.getLong(KEY_FIRST_TIME, System.currentTimeMillis());
        long days = (System.currentTimeMillis() - first) / DAY_MS;
        return (int) Math.max(0, days) + 1;
    }

    /**
     * Package of the installing store, or "" when unknown (sideloaded).
     */
    @SuppressWarnings("deprecation")
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager()
                        .getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            return TextUtils.isEmpty(installer) ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
