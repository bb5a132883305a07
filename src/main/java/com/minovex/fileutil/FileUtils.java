/*
 * Provides file-system helpers for deleting a directory tree and copying a single file. Errors are
 * printed to the log rather than thrown, so callers cannot tell whether a copy worked.
 */
package com.minovex.fileutil;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /**
     * Empties directories depth-first, then deletes f itself. Only the final delete is returned,
     * and it is false when f did not exist or a child could not be removed.
     */
    public static boolean deleteRecursive(File f) {
        if (f.exists()) {
            // Returns null for plain files, so a file skips the loop and goes straight to the
            // final delete.
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursive(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return f.delete();
    }

    public static void copyFile(File from, File to) {
        // From API 26 an existing target is replaced. On older versions FileOutputStream truncates
        // it instead, so both paths overwrite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Each pass copies at most 1024
            // bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
