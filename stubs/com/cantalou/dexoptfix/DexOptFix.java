// Stand-in for the cantalou DexOptFix library (not served by any registry): the dex-opt fix only
// matters on old Dalvik devices, so install is a no-op that just remembers it ran.
package com.cantalou.dexoptfix;

import android.content.Context;

public class DexOptFix {
    public static volatile boolean installed;

    public static void fix(Context context) {
        installed = true;
    }
}
