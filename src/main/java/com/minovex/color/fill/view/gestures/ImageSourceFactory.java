package com.minovex.color.fill.view.gestures;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Makes the ImageSource of a GestureImageView.
 */
public class ImageSourceFactory {

    /**
     * A file, decoded by the view's bitmap decoder.
     */
    public static ImageSource fromPath(String path) {
        return new ImageSource(Uri.fromFile(new File(path)), null, false);
    }

    /**
     * A bitmap owned elsewhere; the view shows it but never recycles it.
     */
    public static ImageSource fromBitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap, false);
    }

    /**
     * A bitmap handed over to the view, which recycles it once it is no longer shown.
     */
    public static ImageSource fromMutableBitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap, true);
    }
}
