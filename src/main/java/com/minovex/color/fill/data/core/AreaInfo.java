package com.minovex.color.fill.data.core;

/**
 * What the fill machine knows about one area: the colour it is (or is to be) filled with.
 */
public class AreaInfo {
    public int color;
}
