package com.minovex.shimmer.config;

import android.graphics.Color;

/**
 * Settings of a shimmer: the highlight colour that sweeps across the content, the sweep's
 * duration and the alpha of the content outside the highlight. Made by {@link ShimmerBuilder}.
 */
public class Shimmer {

    final int highlightColor;
    final long duration;
    final float baseAlpha;

    Shimmer(int highlightColor, long duration, float baseAlpha) {
        this.highlightColor = highlightColor;
        this.duration = duration;
        this.baseAlpha = baseAlpha;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public long getDuration() {
        return duration;
    }

    public float getBaseAlpha() {
        return baseAlpha;
    }

    /** The highlight colour with alpha 0, for the edges of the sweep. */
    public int getEdgeColor() {
        return highlightColor & 0x00FFFFFF;
    }

    static Shimmer defaults() {
        return new Shimmer(Color.WHITE, 1000, 1f);
    }
}
