/*
 * Process-wide string store held in a static map that is created on the first put. get returns
 * null both for absent keys and before anything is stored; remove before any put does nothing.
 */
package com.minovex.common.base;

import java.util.HashMap;

public class StringCache {
    private static HashMap<String, String> entries;

    public static void put(String key, String value) {
        if (entries == null) {
            entries = new HashMap<>();
        }
        entries.put(key, value);
    }

    public static String get(String key) {
        if (entries == null) {
            return null;
        }
        return entries.get(key);
    }

    public static void remove(String key) {
        if (entries != null) {
            entries.remove(key);
        }
    }
}
