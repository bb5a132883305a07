/*
 * Typed getters over org.json that never throw: each one first checks for a null object, a null
 * key, a missing key or a JSON null, then coerces numbers and numeric or boolean strings before
 * falling back to the caller's default.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import org.json.JSONObject;

/**
 * Null-safe JSON reads. A missing key, a null object or a value of the wrong kind gives the
 * default.
 */
public class JsonUtil {

    public static int optInt(JSONObject json, String key, int def) {
        // isNull is also true for JSONObject.NULL, so an explicit null in the JSON gives def.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            // Fractions truncate here, so 3.7 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Parsing as a double accepts "12.5" and "1e3". The cast truncates toward zero and
                // clamps, so "1e10" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Returns 0 when the key is missing or not a number.
     */
    public static int getInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static long optLong(JSONObject json, String key, long def) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // A string like "2.9" gives 2 here; out-of-range strings clamp to the long limits.
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static String optString(JSONObject json, String key, String def) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        // Any non-null value is turned into text: 5 gives "5", and a nested object gives its JSON
        // text.
        return value == null ? def : String.valueOf(value);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // The number is truncated first, so 0.5 gives false and 1.2 gives true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Any other string, including "false" or "yes", gives false rather than def.
            return "true".equalsIgnoreCase(s) || "1".equals(s) || "on".equalsIgnoreCase(s);
        }
        return def;
    }
}
