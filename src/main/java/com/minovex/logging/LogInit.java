package com.minovex.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.debug.log.Logger;

/**
 * Sets up app logging at start: logs are printed only in debuggable builds.
 */
public class LogInit {

    public static void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Logger.setEnabled(debuggable);
    }
}
