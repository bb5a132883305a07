package com.minovex.color.fill;

import android.app.Application;

/**
 * Base of the app's {@link Application}: the fill engine's side of the process, which the app class extends.
 */
public class BaseApplication extends Application {
}
