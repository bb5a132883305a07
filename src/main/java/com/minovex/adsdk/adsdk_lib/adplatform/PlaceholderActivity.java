package com.minovex.adsdk.adsdk_lib.adplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * An Activity object that is never started, handed to SDKs that insist on an Activity while the
 * app has none registered. It only carries the application's context.
 */
public class PlaceholderActivity extends Activity {

    private Application app;

    public void init(Application application, Context base) {
        this.app = application;
        Context context = base != null ? base : application;
        if (context != null && getBaseContext() == null) {
            attachBaseContext(context);
        }
    }

    public Application getOwnerApplication() {
        return app;
    }
}
