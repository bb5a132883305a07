package com.minovex.business.color.wallpaper;

import android.app.Activity;
import android.content.Intent;

import com.debug.log.Logger;

/**
 * Activity results of the finish page. In this (Google Play) build the page starts no activity
 * for a result itself (share and gallery saving need none), so a result is only logged; it is
 * the single place to handle one should a channel build add such a flow.
 */
public final class ActivityResultHelper {

    private static final String TAG = "ActivityResultHelper";

    private ActivityResultHelper() {
    }

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "result of", activity == null ? null : activity.getClass().getSimpleName(),
                "request", requestCode, "code", resultCode, "data", data);
    }
}
