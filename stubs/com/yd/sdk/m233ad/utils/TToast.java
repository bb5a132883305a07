// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): short debug toast.
package com.yd.sdk.m233ad.utils;

import android.content.Context;
import android.widget.Toast;

public class TToast {
    public static void show(Context context, String msg) {
        if (context == null) {
            LogUtils.d(msg);
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
