package com.minovex;

import android.content.Context;
import android.os.Looper;

import com.debug.log.Logger;
import com.minovex.library.base.FileCopyUtils;

import java.io.File;

/**
 * Frees the app's disposable caches (the internal and external cache directories and Glide's
 * disk cache). The splash screen runs it off the main thread when storage is nearly full. User
 * data (pictures, works, databases) is never touched.
 */
public class CacheHolder {

    private static final String TAG = "CacheHolder";

    private static volatile CacheHolder instance;

    private final Context context;

    private CacheHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CacheHolder get(Context context) {
        if (instance == null) {
            synchronized (CacheHolder.class) {
                if (instance == null) {
                    instance = new CacheHolder(context);
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the contents of the cache directories; the directories themselves stay. Glide's disk
     * cache is cleared only off the main thread, as Glide requires.
     */
    public void clearCache() {
        clearDirContents(context.getCacheDir());
        clearDirContents(context.getExternalCacheDir());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                GlideApp.get(context).clearDiskCache();
            } catch (Exception e) {
                Logger.error(TAG, "clear glide disk cache failed", e);
            }
        }
        Logger.i(TAG, "cache cleared");
    }

    private static void clearDirContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileCopyUtils.delete(child);
        }
    }
}
