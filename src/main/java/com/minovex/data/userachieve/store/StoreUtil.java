package com.minovex.data.userachieve.store;

import com.minovex.App;
import com.minovex.library.base.FileCopyUtils;

import java.io.File;

/**
 * Achievement progress lives in files: one folder per task id under "achieve" in the app's files
 * dir, one file per name inside it.
 */
public class StoreUtil {

    private static final String ROOT = "achieve";

    static File rootDir() {
        return new File(App.getInstance().getFilesDir(), ROOT);
    }

    /**
     * Same as findFile with the default root.
     */
    public static File getFile(String id, String name, boolean create) {
        return findFile(null, id, name, create);
    }

    /**
     * Returns root/id/name (root null means the default root). With create the task folder is
     * made first, and null comes back when that fails. Without create the file may not exist.
     */
    public static File findFile(File root, String id, String name, boolean create) {
        File dir = new File(root == null ? rootDir() : root, id);
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * Deletes every task's files.
     */
    public static void clearAll() {
        File root = rootDir();
        if (root.exists()) {
            FileCopyUtils.delete(root);
        }
    }

    /**
     * Parses a trimmed int, defaultValue for null or unparseable text.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
