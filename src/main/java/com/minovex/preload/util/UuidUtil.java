/*
 * Returns a random UUID as 32 hex characters without hyphens.
 */
package com.minovex.preload.util;

import java.util.UUID;

public class UuidUtil {


    public static String generate() {
        String s = UUID.randomUUID().toString();
        return s.replaceAll("-", "");
    }


}
