package com.minovex.abtest.localcache;

import android.content.Context;

import com.debug.log.Logger;
import com.minovex.common.util.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The last A/B config reply (JSON text), kept in one file under the app's files dir.
 */
public class ABTestLocalCache {

    private static final String FILE_NAME = "ab_test_config.json";

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * @return the cached JSON, or null when nothing was cached
     */
    public static synchronized String read(Context context) {
        File file = getFile(context);
        if (!file.isFile()) {
            return null;
        }
        return CloseUtils.readFile(file);
    }

    /**
     * Replaces the cache: the text goes to a temporary file that is then renamed over the old one.
     */
    public static synchronized boolean write(Context context, String json) {
        if (json == null) {
            return false;
        }
        File file = getFile(context);
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            if (!CloseUtils.writeString(json, out)) {
                return false;
            }
            CloseUtils.close(out);
            out = null;
            if (file.exists() && !file.delete()) {
                Logger.error("ABTest", "cannot replace cache file");
                return false;
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Logger.error("ABTest", "write cache error", e);
            return false;
        } finally {
            CloseUtils.close(out);
        }
    }
}
