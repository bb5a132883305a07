/*
 * Holds the reward ad id, which is reward01 because "gp" never equals "cn", and names ad types 1,
 * 2 and 3.
 */
package com.minovex.business.ads;

public class AdType {
    public static final String REWARD_ID = "gp".equals("cn") ? "reward02" : "reward01";

    public static String typeName(int type) {
        if (type == 1) {
            return "banner";
        }
        if (type == 2) {
            return "interstitial";
        }
        if (type == 3) {
            return "reward";
        }
        return "";
    }
}
