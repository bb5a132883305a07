/*
 * Window helpers: one hides the system bars on a decor view according to API level, the other
 * toggles whether a window can take input focus. Both return without change when given null.
 */
package com.minovex.common.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UiUtils {

    /**
     * In sticky immersive mode, a swipe shows the bars briefly and they hide again on their own
     * without the flags being cleared.
     */
    public static void hideSystemUi(View decorView) {
        if (decorView == null) {
            return;
        }
        // API 12 to 18 hide the navigation and status bars. API 19 and up use sticky immersive mode
        // with both bars hidden. API 11 and below change nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // Lower api
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Hide navigation bar (>= 19)
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * true clears FLAG_NOT_FOCUSABLE so the window can take focus and keyboard input; false sets
     * it. Passing the flag as both value and mask changes only that bit.
     */
    public static void setWindowFlag(boolean enable, Window window) {
        if (window == null) {
            return;
        }
        if (enable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
        }
    }
}
