package com.minovex.library.base;

import android.graphics.Bitmap;

/**
 * A reference-counted Bitmap shared between screens. A new holder starts at count 0; each user
 * calls retain() once and release() once. When the count drops back to 0 the bitmap is recycled
 * and getBitmap() returns null from then on.
 */
public class BitmapRef {

    private Bitmap bitmap;
    private int refCount;

    public BitmapRef(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Adds one reference and returns the new count. A holder already released to 0 cannot be
     * revived: its count still rises, but getBitmap() stays null.
     */
    public synchronized int retain() {
        return ++refCount;
    }

    /**
     * Drops one reference and returns the count left. At 0 the bitmap is recycled; extra calls
     * after that change nothing and return 0.
     */
    public synchronized int release() {
        if (refCount <= 0) {
            return 0;
        }
        refCount--;
        if (refCount == 0 && bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        return refCount;
    }

    /**
     * The held bitmap, or null once it has been recycled.
     */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
