package com.minovex.library.base;

import android.app.Application;

/**
 * Entry point of this package. Called once from Application.onCreate, before any helper that
 * needs a context (PrefUtils, ToastUtils) is used.
 */
public class BaseInit {

    public static void init(Application application) {
        AppContext.set(application);
    }
}
