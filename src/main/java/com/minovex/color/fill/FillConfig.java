package com.minovex.color.fill;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minovex.library.base.AppContext;

/**
 * Process-wide settings of the fill engine, set once by App.initRenderer.
 * <p>
 * Two pipelines exist. PNG: the origin picture is a PNG decoded to the grid size. PDF: the origin
 * is a PDF rendered at the render scale by the separate draw service (PdfRegionClient binds
 * com.minovex.service.DrawService by class name) and a foreground PNG is rendered from it for
 * thumbnails. PDF is used only when asked for and the service is installed; otherwise PNG.
 */
public class FillConfig {

    private static final String DRAW_SERVICE = "com.minovex.service.DrawService";
    /**
     * Grid side used when none is configured, the size old devices get.
     */
    private static final int DEFAULT_GRID_SIDE = 512;

    private static volatile boolean pdfMode = false;
    private static volatile int renderScale = 1;
    private static volatile int gridSide = DEFAULT_GRID_SIDE;

    /**
     * Devices without PdfRenderer (before API 21): PNG pipeline with the default grid side.
     */
    public static void configure(int scale) {
        renderScale = scale;
        gridSide = DEFAULT_GRID_SIDE;
        pdfMode = false;
    }

    /**
     * Asks for the PDF pipeline, rendering at scale, with a grid of gridSide pixels.
     */
    public static void configure(int scale, int gridSide) {
        renderScale = scale;
        FillConfig.gridSide = gridSide > 0 ? gridSide : DEFAULT_GRID_SIDE;
        pdfMode = Build.VERSION.SDK_INT >= 21 && hasDrawService();
    }

    private static boolean hasDrawService() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, DRAW_SERVICE);
        try {
            return context.getPackageManager().resolveService(intent, 0) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * PDF origin files, file colour sources and the foreground PNG rendered from the PDF.
     */
    public static boolean isPdfMode() {
        return pdfMode;
    }

    /**
     * Lottie packaging: the picture zip carries every file, with the lottie packs as nested zips.
     * No configuration of this app selects it.
     */
    public static boolean isLottieMode() {
        return false;
    }

    /**
     * Scale file sources are rendered at.
     */
    public static float getFileSourceConfig() {
        return renderScale;
    }

    /**
     * Side in pixels of a normal (square) picture's grid bitmap.
     */
    public static int getGridSide() {
        return gridSide;
    }

    /**
     * Region maps are stored at the resolution the centers use, so area coordinates need no
     * extra scale.
     */
    public static boolean isAreaScaled() {
        return getAreaScale() != 1f;
    }

    public static float getAreaScale() {
        return 1f;
    }
}
