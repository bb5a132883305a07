// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): string checks.
package com.yd.sdk.m233ad.utils;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
