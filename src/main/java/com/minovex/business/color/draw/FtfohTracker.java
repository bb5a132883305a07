package com.minovex.business.color.draw;

import android.text.TextUtils;

import com.minovex.library.base.PrefUtils;

/**
 * Tracks the first-time fill help of the colouring page. Until it is closed the page puts a
 * first-touch listener on the picture to guide a new user to the first fill. It closes for good
 * once the user fills an area, and when the app is updated from an earlier version (that user
 * has coloured before). The state is kept in the app's preferences.
 */
public final class FtfohTracker {

    static final String KEY_CLOSED = "ftfoh_closed";
    static final String KEY_FIRST_IMAGE = "ftfoh_first_image";

    private FtfohTracker() {
    }

    /**
     * True once the help has been closed by a first fill or by an app update.
     */
    public static boolean isFtfohClosed() {
        return PrefUtils.getBoolean(KEY_CLOSED, false);
    }

    /**
     * Closes the help for good.
     */
    public static void closeFtfoh() {
        PrefUtils.putBoolean(KEY_CLOSED, true);
    }

    /**
     * Called when the user fills an area. The first fill ever records the picture id and closes
     * the help; later fills change nothing.
     */
    public static void markFilled(String imageId) {
        if (isFtfohClosed()) {
            return;
        }
        if (!TextUtils.isEmpty(imageId)) {
            PrefUtils.putString(KEY_FIRST_IMAGE, imageId);
        }
        closeFtfoh();
    }
}
