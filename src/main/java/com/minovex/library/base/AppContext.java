package com.minovex.library.base;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for the helpers of this package. It is set once by
 * {@link BaseInit#init}, and stays null until then.
 */
public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    /**
     * Keeps the application context, so an Activity passed in is never leaked.
     */
    static void set(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context get() {
        return context;
    }
}
