package com.minovex.color.fill.data.core;

/**
 * Centre of one area of the region map, in region-map pixels: where its number label is drawn and
 * where the view zooms to. radius sizes the label (on screen it is drawn radius * scale * 2 high).
 * Parsed from the "id,x,y,radius|..." center string and read by Gson from a plan's "center" map.
 */
public class Area {
    public int x;
    public int y;
    public int radius;

    public Area(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return "Area{" + x + "," + y + "," + radius + "}";
    }
}
