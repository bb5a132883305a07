// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): debug log,
// written to android.util.Log under the tag "ydgame" unless a tag is given.
package com.yd.sdk.m233ad.utils;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "ydgame";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
