package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image for the gesture view, at the size it is shown at when fully zoomed out.
 */
public interface BitmapDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;
}
