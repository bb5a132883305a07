/*
 * Serves a text file's lines by index, as ints or strings. It returns the caller's default when
 * the file was unreadable or empty, or when the index is out of range.
 */
package com.minovex.data.userachieve.store;

import com.minovex.common.util.AssetLines;

import java.io.File;

public class LineStore {
    String[] lines;

    public void load(File file) {
        String text = AssetLines.readText(file, -1);
        if (text != null && text.length() > 0) {
            // lines stays null when nothing was read, so every later lookup falls back to the
            // caller's default.
            lines = text.split("\n");
        }
    }

    public int getInt(int index, int defaultValue) {
        return StoreUtil.parseInt(getLine(index), defaultValue);
    }

    public String getString(int index, String defaultValue) {
        String value = getLine(index);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    private String getLine(int index) {
        if (lines != null && index >= 0 && index < lines.length) {
            return lines[index];
        }
        return null;
    }
}
