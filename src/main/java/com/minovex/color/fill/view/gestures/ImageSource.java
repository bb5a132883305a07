package com.minovex.color.fill.view.gestures;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a GestureImageView shows: a decoded bitmap, or a file decoded by the view's decoders.
 * Made by ImageSourceFactory.
 */
public class ImageSource {

    final Uri uri;
    final Bitmap bitmap;
    /**
     * True when the view owns the bitmap and recycles it once it is no longer shown.
     */
    final boolean owned;

    ImageSource(Uri uri, Bitmap bitmap, boolean owned) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.owned = owned;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
