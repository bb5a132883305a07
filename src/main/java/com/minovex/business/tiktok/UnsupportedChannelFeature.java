/*
 * Entry point for the TikTok variant; it always throws a RuntimeException and never returns a
 * feature.
 */
package com.minovex.business.tiktok;

public class UnsupportedChannelFeature {
    public static ChannelFeature createFeature() {
        throw new RuntimeException("Tiktok not support gp");
    }
}
