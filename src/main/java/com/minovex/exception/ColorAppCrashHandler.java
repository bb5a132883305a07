/*
 * Puts in a process-wide uncaught exception handler that closes every tracked activity before
 * passing the crash on. install keeps the handler already present; uncaughtException finishes all
 * activities through the app's ActivityStack, unregisters it, then forwards to the kept handler
 * except for SecurityException. handleNativeCrash does the same cleanup without forwarding.
 */
package com.minovex.exception;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.common.base.ActivityStack;

public class ColorAppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static Thread.UncaughtExceptionHandler defaultHandler;

    private ColorAppCrashHandler() {
    }

    public static ColorAppCrashHandler install() {
        // The handler present at this moment is the one chained to, so handlers registered later
        // are bypassed.
        // A second install (the app created again in one process) keeps the first one's
        // previous handler instead of chaining to itself.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof ColorAppCrashHandler)) {
            defaultHandler = previous;
        }
        ColorAppCrashHandler handler = new ColorAppCrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.d("ColorAppCrashHandler uncaughtException: " + e.toString());
        // Without an App instance nothing is cleaned up and the crash is not forwarded either.
        App context = App.getInstance();
        if (context == null) {
            return;
        }
        ActivityStack activityStack = context.getLifecycleCallbacks();
        if (activityStack != null) {
            activityStack.finishAll();
            context.unregisterActivityLifecycleCallbacks(activityStack);
        }
        // A SecurityException never reaches the kept handler; any other throwable does when one
        // was present at install, and otherwise nothing more is done here.
        boolean isMsgLibTimeoutSecurityException = e instanceof SecurityException;
        if (!isMsgLibTimeoutSecurityException && null != defaultHandler) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public static void handleNativeCrash() {
        Logger.d("ColorAppCrashHandler onNativeCrash");
        App context = App.getInstance();
        if (context == null) {
            return;
        }
        ActivityStack activityStack = context.getLifecycleCallbacks();
        if (activityStack != null) {
            activityStack.finishAll();
            context.unregisterActivityLifecycleCallbacks(activityStack);
        }
    }
}
