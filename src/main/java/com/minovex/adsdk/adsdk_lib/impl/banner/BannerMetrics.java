/*
 * Holds a banner's size in dp and in pixels, converting between them with the device's display
 * density, and offers static helpers for dp-to-pixel conversion and screen width.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BannerMetrics {

    protected int widthPixels = 0;
    protected int heightPixels = 0;
    protected float widthDp = 0;
    protected float heightDp = 0;

    public BannerMetrics(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.widthPixels = dpToPx(context, this.widthDp);
        this.heightPixels = dpToPx(context, this.heightDp);
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public float getWidthDp() {
        return widthDp;
    }

    public float getHeightDp() {
        return heightDp;
    }

    /**
     * The result is cut down to an int, e.g. 50 dp at density 2.75 gives 137.5 and returns 137.
     */
    public static int dpToPx(Context context, float dp) {
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return pxValue;
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * E.g. a 1080 px wide screen at density 2.75 gives about 392.7 dp.
     */
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density  = metrics.density;
        return metrics.widthPixels / density;
    }

}
