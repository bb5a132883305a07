package com.minovex.lifecycle;

import android.app.Activity;

import com.debug.log.Logger;
import com.minovex.business.skin.SkinHelper;

/**
 * Work every screen needs before its own creation: BaseActivity calls onPreCreate ahead of
 * super.onCreate, so what is set here (the skin) is in place before any view is inflated.
 */
public class ActivityInitializer {

    private static final String TAG = "ActivityInitializer";

    public static void onPreCreate(Activity activity) {
        if (activity == null) {
            return;
        }
        Logger.d(TAG, "preCreate " + activity.getClass().getSimpleName());
        SkinHelper.applySkinToActivity(activity);
    }
}
