package com.minovex.shimmer.config;

/**
 * Builds a {@link Shimmer}. Defaults: white highlight, 1000 ms sweep, base alpha 1.
 */
public class ShimmerBuilder {

    private int highlightColor;
    private long duration;
    private float baseAlpha;

    public ShimmerBuilder() {
        Shimmer d = Shimmer.defaults();
        highlightColor = d.highlightColor;
        duration = d.duration;
        baseAlpha = d.baseAlpha;
    }

    public ShimmerBuilder setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }

    /** Duration of one sweep in ms; values below 1 are raised to 1. */
    public ShimmerBuilder setDuration(long millis) {
        this.duration = Math.max(1, millis);
        return this;
    }

    /** Alpha of the content outside the highlight, clamped to 0..1. */
    public ShimmerBuilder setBaseAlpha(float alpha) {
        this.baseAlpha = Math.max(0f, Math.min(1f, alpha));
        return this;
    }

    public Shimmer build() {
        return new Shimmer(highlightColor, duration, baseAlpha);
    }
}
