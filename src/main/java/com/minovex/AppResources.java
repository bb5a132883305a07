package com.minovex;

import com.tapgames.coloringtap.R;

/**
 * Resource tables the app builds by hand.
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * Attribute arrays for obtainStyledAttributes of the views in common.widget. Each array is in
     * the index order its view reads (the index is the position in the array), which is why they
     * are not declare-styleables: aapt would sort those by attribute id.
     */
    public static final class ShapeViewStyleable {

        private ShapeViewStyleable() {
        }

        /** 0 blockCount, 1 bgColor, 2 progressColor, 3 progress, 4 max, 5 gapRatio. */
        public static final int[] GridProgressBar = {
                R.attr.gpb_blockCount,
                R.attr.gpb_bgColor,
                R.attr.gpb_progressColor,
                R.attr.gpb_progress,
                R.attr.gpb_max,
                R.attr.gpb_gapRatio,
        };

        /** 0 heightRatio, 1 widthRatio. */
        public static final int[] RatioImageView = {
                R.attr.riv_heightRatio,
                R.attr.riv_widthRatio,
        };

        /**
         * 0 corners, 1 radius, 2 gradient end, 3 fill colour, 4 gradient orientation, 5 shape,
         * 6 gradient start, 7 stroke colour, 8 stroke width, 9 elevation.
         */
        public static final int[] ShapeView = {
                R.attr.sv_corners,
                R.attr.sv_radius,
                R.attr.sv_gradientEnd,
                R.attr.sv_fillColor,
                R.attr.sv_gradientOrientation,
                R.attr.sv_shape,
                R.attr.sv_gradientStart,
                R.attr.sv_strokeColor,
                R.attr.sv_strokeWidth,
                R.attr.sv_elevation,
        };

        /** 0 star count, 1 (not read), 2 star drawable, 3 duration, 4 star size (dimen resource). */
        public static final int[] ShineStarLayout = {
                R.attr.ssl_starCount,
                R.attr.ssl_reserved,
                R.attr.ssl_starDrawable,
                R.attr.ssl_duration,
                R.attr.ssl_starSize,
        };

        /** 0 shadow, 1 scaleOnPress, 2 pressScale. */
        public static final int[] SquareCardView = {
                R.attr.scv_shadow,
                R.attr.scv_scaleOnPress,
                R.attr.scv_pressScale,
        };
    }
}
