/*
 * Maps the cdn_abtest config value to a stored flag: "off" removes the key, any other value stores
 * 1, and isCdnAbTestOn reports true only for 1, defaulting to off when absent.
 */
package com.minovex.abtest;

import com.minovex.library.base.PrefUtils;

public class CdnAbTestUtil {

    public static void setCdnAbTest(String cdn_abtest) {
        if ("gp".equals("cn")) {
            return;
        }
        if ("off".equals(cdn_abtest)) {
            PrefUtils.remove("cdn_abtest");
        } else {
            PrefUtils.putInt("cdn_abtest",1);
        }
    }

    public static boolean isCdnAbTestOn() {
        if ("gp".equals("cn")) {
            return false;
        }
        return PrefUtils.getInt("cdn_abtest",0) == 1;
    }
}
