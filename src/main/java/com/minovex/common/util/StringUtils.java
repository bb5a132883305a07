/*
 * Clips a string to at most a given number of characters; for example, truncate("abcdef", 3) gives
 * abc.
 */
package com.minovex.common.util;

public class StringUtils {
    /**
     * 首先判空。 然后判断是否小于 limatLen，小于直接返回，否则截取前 limatLen 个字符
     */
    public static String truncate(String src, int limatLen) {
        if (src == null) {
            return null;
        }
        if (src.length() < limatLen) {
            return src;
        }
        return src.substring(0, limatLen);
    }
}
