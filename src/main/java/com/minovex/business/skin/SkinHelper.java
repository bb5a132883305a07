/*
 * Static skin entry points: initSkin and applySkinToActivity have empty bodies, loadSkinBitmap
 * returns null, and getSkinName always returns "default".
 */
package com.minovex.business.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

public class SkinHelper {

    public static void initSkin(Application application) {

    }

    public static void applySkinToActivity(Activity activity) {
    }

    public static Bitmap loadSkinBitmap(Context context) {
        // Callers must handle a null bitmap here.
        return null;
    }

    public static String getSkinName(Context context) {
        return "default";
    }
}
