/*
 * Chooses where the app keeps files: app-specific external storage when it is mounted, otherwise
 * internal storage. It also reports free space there. The resolved files path is kept in a static
 * field after its first use, so later calls return the same path even if the storage state
 * changes. The obb path is cached the same way once it resolves.
 */
package com.minovex.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.debug.log.Logger;
import com.minovex.App;

import java.io.File;

public class StorageUtils {

    /**
     * Returns 0 when the chosen folder is missing or StatFs throws, so a 0 result means either
     * full or unknown.
     */
    public static long getAvailableStorage() {
        Logger.log("StorageUtils", "getAvailableStorage");
        boolean isSdCardWriteAble = isSdCardWritable();
        if (isSdCardWriteAble) {
            Logger.log("StorageUtils", "isSdCardWriteAble=true");
            try {
                return getAvailableBytes(App.getInstance().getExternalFilesDir(""));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        } else {
            Logger.log("StorageUtils", "isSdCardWriteAble=false");
            try {
                return getAvailableBytes(App.getInstance().getFilesDir());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static long getAvailableBytes(File dir) {
        long byteNum = 0;
        if (dir != null && dir.exists()) {
            String path = dir.getAbsolutePath();
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                byteNum = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                // The cast to long happens before multiplying, so a large block count does not
                // overflow the int product.
                byteNum = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }
        return byteNum;
    }

    public static boolean isSdCardWritable() {
        try {
            // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            Logger.log("StorageUtils", "isSdCardWriteAble exception reason=" + e.getMessage());
        }
        return false;
    }


    public static File getStorageDir(Context context, String name) {
        String path = getFilesPath(context);
        File out = new File(path, name);
        // The folder is returned whether or not mkdirs succeeds.
        if (!out.exists()) {
            //noinspection ResultOfMethodCallIgnored
            out.mkdirs();
        }
        return out;
    }

    public static File getObbSubDir(Context context, String name) {
        String oldPath = getObbPath(context);
        // oldPath is null when external storage is not mounted or getObbDir fails. The app's own
        // "obb" folder stands in then: a bare relative path would land in the process's working
        // folder, outside the app's data, and a backup there outlives the app's database.
        if (oldPath == null) {
            oldPath = new File(context.getFilesDir(), "obb").getPath();
        }
        File out = new File(oldPath, name);

        if (!out.exists()) {
            out.mkdirs();
        }
        return out;
    }

    /**
     * Null stands both for not yet resolved and for unavailable, so an unavailable obb folder is
     * looked up again on every call.
     */
    private static String obbPath;

    public static String getObbPath(Context context) {
        if (obbPath != null) return obbPath;
        String oldPath = null;
        if (isSdCardWritable()) {
            try {
                // Any exception from getObbDir leaves the path null, which triggers the fallback
                // in getObbSubDir.
                oldPath = context.getObbDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        obbPath = oldPath;
        return oldPath;
    }

    private static String filesPath;

    public static String getFilesPath(Context context) {
        // Once the path is cached, the context argument is ignored.
        if (filesPath != null) {
            return filesPath;
        }
        String path = null;
        if (isSdCardWritable()) {
            try {
                // getExternalFilesDir can return null. The resulting NullPointerException is
                // caught and internal storage is used instead, so the cached path is set on the
                // first call.
                path = context.getExternalFilesDir("").getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (path == null) {
            path = context.getFilesDir().getPath();
        }
        filesPath = path;
        return path;
    }

}
