/*
 * Renders a thumbnail of a partly coloured picture from files alone, without a view. render
 * decodes the region map and lets FillColorFillerN index it, then reuses that bitmap, cleared to
 * white, as the edit bitmap. For colorType 2 it also loads the coloured layer as the texture. It
 * replays the executed fills, scales the edit bitmap with the line art on top into the thumb, and
 * writes a PNG. The decoded bitmaps stay in fields until release recycles them, so release belongs
 * after every render, whatever code it returned.
 */
package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.reflect.TypeToken;
import com.minovex.color.fill.FillGridCalc;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Renders the thumbnail of a partly coloured picture without a view: the executed fills are
 * replayed into a white bitmap of the region map's size, which is scaled to the thumb size with the
 * line art drawn on top (the same composition ColorWorkStore saves), and written as PNG.
 */
public class ThumbDrawer {

    /**
     * Codes returned by render; each ERR_ code names the step that stopped it.
     */
    public static final int OK = 0;
    public static final int ERR_REGION = 1;
    public static final int ERR_COLORED = 2;
    public static final int ERR_ORIGIN = 3;
    public static final int ERR_EXECUTED = 4;
    public static final int ERR_WRITE = 5;

    /**
     * 1 normal: fills are flat colours; 2 colored: fills reveal the coloured layer.
     */
    private final int colorType;
    /**
     * Null after a successful render; only fail sets it.
     */
    private String errorMessage;
    /**
     * Bitmaps are kept in fields even when render fails part way, so release can still recycle
     * whatever was decoded.
     */
    private Bitmap edited;
    private Bitmap texture;
    private Bitmap origin;
    private Bitmap thumb;
    private FillColorFillerN filler;

    /**
     * Any colorType other than 2 renders flat colours; the coloured file is then never read.
     */
    public ThumbDrawer(int colorType) {
        this.colorType = colorType;
    }

    public static class RenderParams {
        /**
         * 1 normal (square), 2 wallpaper; picks the thumb size when size is null.
         */
        final int sourceType;
        final File regionFile;
        final File coloredFile;
        final File originFile;
        final File executedFile;
        /**
         * {width, height} of the thumb; when null, FillGridCalc.gridSize(colorType, sourceType)
         * chooses it.
         */
        final int[] size;
        final File outFile;

        public RenderParams(int sourceType, File regionFile, File coloredFile, File originFile,
                            File executedFile, int[] size, File outFile) {
            this.sourceType = sourceType;
            this.regionFile = regionFile;
            this.coloredFile = coloredFile;
            this.originFile = originFile;
            this.executedFile = executedFile;
            this.size = size;
            this.outFile = outFile;
        }
    }

    /**
     * Returns 0 on success, otherwise an ERR_ code with getErrorMessage telling why.
     */
    public int render(RenderParams params) {
        errorMessage = null;
        BitmapFactory.Options mutable = new BitmapFactory.Options();
        // The region bitmap later becomes the edit bitmap, and the filler's write returns false
        // for immutable targets, so without this every fill would be dropped.
        mutable.inMutable = true;
        Bitmap region = params.regionFile == null ? null
                : BitmapFactory.decodeFile(params.regionFile.getAbsolutePath(), mutable);
        if (region == null) {
            return fail(ERR_REGION, "cannot decode region " + params.regionFile);
        }
        // No label centres are computed, since the thumb draws no labels.
        filler = FillColorFillerN.create(false, null);
        if (!filler.setRegion(region)) {
            return fail(ERR_REGION, "cannot read region " + params.regionFile);
        }
        // The region map has been indexed, so its memory becomes the edit bitmap.
        edited = region;
        // Erasing to white overwrites the area ids in the pixels, which is only possible because
        // setRegion has already copied them.
        filler.setEditBitmap(edited, true, Color.WHITE);

        if (colorType == 2) {
            byte[] data = params.coloredFile == null ? null : FileCopyUtils.readBytes(params.coloredFile);
            if (data != null) {
                // A header before the image is skipped: with a signature found at byte 16,
                // decoding starts at 16 and takes data.length - 16 bytes.
                int offset = filler.getDataOffset(data, data.length);
                texture = BitmapFactory.decodeByteArray(data, offset, data.length - offset);
            }
            if (texture == null) {
                return fail(ERR_COLORED, "cannot decode colored " + params.coloredFile);
            }
            // setTexture scales the layer to the region map's size when the two sizes differ.
            filler.setTexture(texture);
        }

        origin = params.originFile == null ? null : BitmapFactory.decodeFile(params.originFile.getAbsolutePath());
        if (origin == null) {
            return fail(ERR_ORIGIN, "cannot decode origin " + params.originFile);
        }

        List<ColorTask> tasks = null;
        // A missing executed file is not an error; the thumb then shows only white areas under the
        // line art.
        if (params.executedFile != null && params.executedFile.exists()) {
            byte[] json = FileCopyUtils.readBytes(params.executedFile);
            if (json == null) {
                return fail(ERR_EXECUTED, "cannot read " + params.executedFile);
            }
            try {
                tasks = GsonUtil.fromJson(new String(json, StandardCharsets.UTF_8),
                        new TypeToken<List<ColorTask>>() {
                        }.getType());
            } catch (RuntimeException e) {
                return fail(ERR_EXECUTED, "bad executed file: " + e.getMessage());
            }
        }
        if (tasks != null) {
            // Fills are replayed in file order, so a later entry for the same area paints over an
            // earlier one; fill returns false for unknown areas and they are skipped.
            for (ColorTask task : tasks) {
                if (task != null) {
                    filler.fill(task.areaId, task.color);
                }
            }
        }

        int[] size = params.size != null ? params.size : FillGridCalc.gridSize(colorType, params.sourceType);
        thumb = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Rect dst = new Rect(0, 0, size[0], size[1]);
        // The edit bitmap goes first and the origin second, so the line art lies over the fills;
        // both are stretched to the whole thumb.
        canvas.drawBitmap(edited, null, dst, paint);
        canvas.drawBitmap(origin, null, dst, paint);

        // The output file is checked only after composing, so the thumb bitmap already exists for
        // release to recycle.
        if (params.outFile == null) {
            return fail(ERR_WRITE, "no output file");
        }
        File parent = params.outFile.getParentFile();
        // A failed mkdirs shows up as an exception from FileOutputStream below, reported as
        // ERR_WRITE.
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(params.outFile)) {
            // PNG is lossless, so the quality argument has no effect.
            if (!thumb.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return fail(ERR_WRITE, "compress failed");
            }
        } catch (Exception e) {
            return fail(ERR_WRITE, "cannot write " + params.outFile + ": " + e.getMessage());
        }
        return OK;
    }

    private int fail(int code, String message) {
        errorMessage = message;
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * recycle skips bitmaps that are null or already recycled, so a second call changes nothing;
     * errorMessage survives release.
     */
    public void release() {
        if (filler != null) {
            filler.release();
            filler = null;
        }
        recycle(edited);
        recycle(texture);
        recycle(origin);
        recycle(thumb);
        edited = null;
        texture = null;
        origin = null;
        thumb = null;
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
