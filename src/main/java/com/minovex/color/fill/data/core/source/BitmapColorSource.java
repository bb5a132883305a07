package com.minovex.color.fill.data.core.source;

import android.graphics.Bitmap;

/**
 * A picture already decoded into memory.
 */
public class BitmapColorSource extends ColorSource {

    private final Bitmap bitmap;
    /**
     * True while a BitmapRef shares the bitmap; its owner then recycles it, not the view.
     */
    private boolean referenced;

    private BitmapColorSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapColorSource fromBitmap(Bitmap bitmap) {
        return new BitmapColorSource(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setReferenced(boolean referenced) {
        this.referenced = referenced;
    }

    /**
     * True when the view may take the bitmap as its own, drawing into and recycling it: it is
     * mutable and not shared through a BitmapRef.
     */
    public boolean isMutable() {
        return !referenced && bitmap != null && bitmap.isMutable();
    }
}
