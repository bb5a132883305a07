/*
 * Provides whole-file text helpers. readText returns an empty string for a missing file, and
 * writeText replaces a file's contents.
 */
package com.minovex.fileutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class TextFileUtils {
    // line breaks are not kept in the returned text
    public static String readText(File file) {
        // An empty result cannot tell a missing file apart from an empty one.
        if (file == null || !file.exists()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try (FileReader reader = new FileReader(file);
             BufferedReader br = new BufferedReader(reader)) {
            String line;
            while ((line = br.readLine()) != null) {
                // Example: a file holding "a\nb" gives "ab". If an IOException occurs partway, the
                // lines read so far are returned.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void writeText(File file, String s) {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // getBytes() uses the platform default charset. A null s throws a
            // NullPointerException, which is not caught here.
            fos.write(s.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
