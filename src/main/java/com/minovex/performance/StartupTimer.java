/*
 * Logs launch-timing messages measured from a start mark, and prints adb commands that show how
 * long the launcher activity takes to display. markStart has to run before logElapsed, or the
 * totals count from zero. Output from logElapsed and onAppStart is gated by the static enabled
 * flag, but printLaunchCommands logs whenever it is called directly.
 */
package com.minovex.performance;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.debug.log.Logger;

import java.util.List;

/**
 * This class records some time info for app launch speed optimization.
 */
public class StartupTimer {
    private static final String logPrefix = "[speed] ";
    /**
     * Wall-clock time set by markStart; it stays zero until then, so an earlier total is
     * milliseconds since the epoch.
     */
    private static long startTimeMs;
    private static boolean enabled;

    public static void markStart() {
        startTimeMs = System.currentTimeMillis();
    }

    public static void logElapsed(String msg) {
        if (enabled) {
            Logger.d(logPrefix + msg + " (total " + (System.currentTimeMillis() - startTimeMs) + "ms)");
        }
    }

    public static void onAppStart(Application app) {
        if (enabled) {
            printLaunchCommands(app);
        }
    }

    public static void printLaunchCommands(Context app) {
        String pkgName = app.getPackageName();
        Logger.d(logPrefix + "use adb cmds below to view time info:");
        // The component is package/activity, with the activity class name looked up from the
        // launcher query.
        Logger.d(logPrefix + "adb shell am start -W -n " + pkgName + "/" + findLauncherActivity(app, pkgName));
        Logger.d(logPrefix + "adb shell logcat | grep Displayed " + pkgName);
    }

    /**
     * Asks PackageManager for every activity handling MAIN with the LAUNCHER category and returns
     * the first one in this package. With no match it returns an empty string, leaving "pkg/" in
     * the printed command.
     */
    private static String findLauncherActivity(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < activities.size(); i++) {
            ResolveInfo ri = activities.get(i);
            if (ri.activityInfo.packageName.equals(pkgName)) {
                return ri.activityInfo.name;
            }
        }
        return "";
    }
}
