package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes tiles of a large image for the gesture view.
 */
public interface RegionDecoder {

    /**
     * Opens the image and returns its full size in pixels, or null when it cannot be opened.
     */
    Point initSize(Context context, Uri uri);

    /**
     * The part sRect of the full image, subsampled by sampleSize (a power of two); null when not
     * ready or on failure.
     */
    Bitmap getRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void release();
}
