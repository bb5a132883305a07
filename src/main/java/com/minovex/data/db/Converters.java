/*
 * Static helpers that turn arrays into JSON strings and booleans into 0/1 integers, and back, for
 * storage in database columns.
 */
package com.minovex.data.db;

import android.text.TextUtils;

import com.minovex.library.base.GsonUtil;

/**
 * room类型转换
 */
public class Converters {

    public static String stringArrayToJson(String[] strings) {
        return GsonUtil.toJson(strings);
    }

    /**
     * Null or empty text yields null, not an empty array.
     */
    public static int[] jsonToIntArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.fromJson(json, int[].class);
    }


    public static String intArrayToJson(int[] ints) {
        if (ints == null) {
            return null;
        }
        return GsonUtil.toJson(ints);
    }

    public static int boolToInt(boolean v) {
        return v ? 1 : 0;
    }

    /**
     * Only 1 maps to true; 0, 2 or -1 all map to false.
     */
    public static boolean intToBool(int v) {
        return v == 1 ? true : false;
    }
}
