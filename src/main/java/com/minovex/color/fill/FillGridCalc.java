package com.minovex.color.fill;

/**
 * Bitmap sizes of a picture by its colour type (1 normal, 2 colored) and size type (1 normal,
 * square; 2 wallpaper, 9:16). Sizes are {width, height}.
 */
public class FillGridCalc {

    /**
     * A region map may be at most this many times the grid in each direction.
     */
    private static final int MAX_REGION_FACTOR = 4;

    /**
     * "colored" pictures (type 2) come with a coloured layer; anything else is normal (1).
     */
    public static int parseColorType(String colorType) {
        return "colored".equals(colorType) ? 2 : 1;
    }

    /**
     * "wallpaper" is size type 2; "normal", null and unknown values are 1.
     */
    public static int parseSizeType(String sizeType) {
        return "wallpaper".equals(sizeType) ? 2 : 1;
    }

    /**
     * Size the origin picture is shown at, which is also the base the region map's scale factors
     * are taken against. The coloured layer of a type 2 picture has the same size, so the colour
     * type does not change it. Wallpapers keep the grid side as their height.
     */
    public static int[] gridSize(int colorType, int sizeType) {
        int side = FillConfig.getGridSide();
        if (sizeType == 2) {
            return new int[]{side * 9 / 16, side};
        }
        return new int[]{side, side};
    }

    /**
     * Largest region map accepted for the picture; a bigger one is treated as damaged.
     */
    public static int[] maxGridSize(int colorType, int sizeType) {
        int[] size = gridSize(colorType, sizeType);
        size[0] *= MAX_REGION_FACTOR;
        size[1] *= MAX_REGION_FACTOR;
        return size;
    }
}
