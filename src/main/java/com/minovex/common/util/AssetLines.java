package com.minovex.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Line and text helpers for assets and small UTF-8 files.
 */
public class AssetLines {

    /**
     * Adds each line of the asset to out, trimmed, skipping blank lines. A missing or unreadable
     * asset adds nothing (lines read before a failure stay in out).
     */
    public static void readLines(Context context, String assetPath, Collection<String> out) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(assetPath), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    out.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads the file as UTF-8, at most maxChars characters; a negative maxChars reads it all.
     * Returns null when the file is missing or cannot be read.
     */
    public static String readText(File file, int maxChars) {
        if (file == null || !file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            while (maxChars < 0 || sb.length() < maxChars) {
                int want = buffer.length;
                if (maxChars >= 0) {
                    want = Math.min(want, maxChars - sb.length());
                }
                int read = reader.read(buffer, 0, want);
                if (read == -1) {
                    break;
                }
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(reader);
        }
    }

    /**
     * Writes text as UTF-8 to the file at path, appending or replacing the content. Missing parent
     * folders are created. Returns false when writing fails.
     */
    public static boolean writeText(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return CloseUtils.writeString(text, new FileOutputStream(file, append));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
