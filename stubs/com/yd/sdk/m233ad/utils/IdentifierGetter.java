// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): looks up
// resources of the host app by name (0 when there is none).
package com.yd.sdk.m233ad.utils;

import android.content.Context;

public class IdentifierGetter {
    public static int getLayoutIndentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIDIndentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
