package com.minovex.adsdk;

/**
 * Global switches of the ad config client. debug is set by AdConfigClient.Builder.build.
 */
public class AdSdkSettings {

    public static boolean debug = false;
}
