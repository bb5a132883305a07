package com.minovex;

/**
 * Build-time settings of this app flavour. The code compares channels with literals such as
 * "gp" and "cn"; this build is the Google Play one.
 */
public final class AppConfig {

    /** Distribution channel of this build: "gp" (Google Play). */
    public static final String CHANNEL = "gp";

    private AppConfig() {
    }
}
