package com.minovex.color.fill.view;

import android.graphics.Path;

/**
 * Paths for the palette cell (FillCircleDrawable), which traces them once a colour is done.
 */
public class ProgressRingFactory {

    /**
     * A check mark inside the cell's circle. The cell is a square of side 2 * (radius + 2 *
     * stroke) (the circle, its progress ring and a ring's width of margin), and the drawable
     * draws the path without moving it, so the mark is placed around that square's centre.
     */
    public static Path createPath(int radius, int stroke) {
        float c = radius + 2f * stroke;
        float r = radius;
        Path path = new Path();
        path.moveTo(c - 0.42f * r, c + 0.02f * r);
        path.lineTo(c - 0.12f * r, c + 0.32f * r);
        path.lineTo(c + 0.44f * r, c - 0.28f * r);
        return path;
    }
}
