// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): holds the
// application context for the glue.
package com.yd.sdk.m233ad;

import android.content.Context;

public class RGlobal {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
