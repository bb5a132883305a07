package com.minovex.business.color;

import android.text.TextUtils;

import com.minovex.library.base.BitmapRef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands bitmaps from one screen to the next by key, so they never travel inside an Intent. The
 * list opens the colouring page with an enter-transition bitmap, the colouring page hands the
 * origin, coloured and idle bitmaps to the finish page, and the replay controller leaves the
 * enter bitmap of an image under "enter_trans_bitmap_" + id.
 * <p>
 * The cache does not retain or release the holders; the screens do. A lookup leaves the entry in
 * place, so a recreated activity finds it again. Entries whose bitmap has been recycled (the
 * holder was released to 0) are dropped on every put and get.
 */
public final class ColoringBitmapCache {

    private static final Map<String, BitmapRef> CACHE = new HashMap<>();

    private ColoringBitmapCache() {
    }

    /**
     * Stores ref under key, replacing any earlier entry. A null key or ref is ignored.
     */
    public static void put(String key, BitmapRef ref) {
        if (TextUtils.isEmpty(key) || ref == null) {
            return;
        }
        synchronized (CACHE) {
            pruneRecycled();
            CACHE.put(key, ref);
        }
    }

    /**
     * The holder stored under key, or null when the key is null, unknown or its bitmap is gone.
     */
    public static BitmapRef get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (CACHE) {
            pruneRecycled();
            return CACHE.get(key);
        }
    }

    private static void pruneRecycled() {
        Iterator<Map.Entry<String, BitmapRef>> it = CACHE.entrySet().iterator();
        while (it.hasNext()) {
            BitmapRef ref = it.next().getValue();
            if (ref.getBitmap() == null) {
                it.remove();
            }
        }
    }
}
