/*
 * Builds a GradientDrawable from a view's ShapeView XML attributes and sets it as the view's
 * background. applyShapeAttrs reads the attributes by index, then applies a fill or a two-color
 * gradient, the shape, the corner radii, an optional stroke and, on Lollipop and later, a small
 * elevation. buildCornerRadii and isCornerEnabled turn a corner bit mask into the eight-value
 * radius array that GradientDrawable expects.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.minovex.AppResources;

/**
 * 通过xml的方法realize background
 */
class ShapeBackgroundHelper {
    static void applyShapeAttrs(View view, Context context, AttributeSet attrs) {

        // The numeric indexes below are positions in this styleable array, so they must match its
        // attribute order.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.ShapeViewStyleable.ShapeView);

        int shape = a.getInt(5, 0);
        int fillColor = a.getColor(3, Color.WHITE);
        int strokeColor = a.getColor(7, Color.TRANSPARENT);
        int strokeWidth = a.getDimensionPixelSize(8, 0);
        int radius = a.getDimensionPixelSize(1, 0);
        // The default of -1 means no corner mask was set, and every corner uses the same radius.
        int cornerFlags = a.getInt(0, -1);
        int gradientStartColor = a.getColor(6, Color.WHITE);
        int gradientEndColor = a.getColor(2, Color.WHITE);
        // A value of 0 selects top-to-bottom; any other value selects left-to-right.
        int gradientOrientation = a.getColor(4, 0);

        boolean cardElevation = a.getBoolean(9, false);

        // Every read happens before recycle, because the TypedArray can't be used afterwards.
        a.recycle();

        GradientDrawable drawable = new GradientDrawable();

        // Color.WHITE is the int -1, and both gradient colors default to it, so a gradient is used
        // only when both are set to something other than opaque white.
        if (gradientStartColor != -1 && gradientEndColor != -1) {
            drawable.setColors(new int[]{gradientStartColor, gradientEndColor});
            drawable.setOrientation(
                    gradientOrientation == 0 ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT);
        } else {
            drawable.setColor(fillColor);
        }

        // Only values in GradientDrawable's range from RECTANGLE to RING are applied; any other
        // value leaves the default rectangle.
        if (shape >= GradientDrawable.RECTANGLE && shape <= GradientDrawable.RING) {
            drawable.setShape(shape);
        }

        if (cornerFlags == -1) {
            drawable.setCornerRadius(radius);
        } else {
            float[] radii = buildCornerRadii(cornerFlags, radius);
            drawable.setCornerRadii(radii);
        }

        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        view.setBackground(drawable);

        if (cardElevation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation takes pixels, so this is 4 px and not 4 dp.
            view.setElevation(4);
        }
    }

    /**
     * setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left, mapped
     * from bits 1, 2, 4 and 8; for example, flags 3 with radius 10 gives {10,10,10,10,0,0,0,0},
     * which rounds only the top corners.
     */
    private static float[] buildCornerRadii(int corner_enabled, int radius) {
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        if (isCornerEnabled(corner_enabled, 1)) {
            radii[1] = radii[0] = radius;
        }

        if (isCornerEnabled(corner_enabled, 2)) {
            radii[3] = radii[2] = radius;
        }

        if (isCornerEnabled(corner_enabled, 4)) {
            radii[5] = radii[4] = radius;
        }

        if (isCornerEnabled(corner_enabled, 8)) {
            radii[7] = radii[6] = radius;
        }

        return radii;
    }

    /**
     * True when every bit of myGravity is also set in cornerFlags. For example, flags 1 with
     * myGravity 1 is true, and flags 2 with myGravity 1 is false.
     */
    private static boolean isCornerEnabled(int cornerFlags, int myGravity) {
        return (cornerFlags & myGravity) == myGravity;
    }
}
