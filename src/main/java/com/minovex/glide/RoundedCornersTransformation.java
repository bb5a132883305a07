/*
 * The source is painted into a pooled ARGB_8888 bitmap of its own size through a shader, clipped
 * to a rounded rectangle inset by margin. The requested outWidth and outHeight are ignored.
 * Equality, hash and disk-cache key all come from radius and margin only, so Glide reuses a cached
 * result for the same pair.
 */
package com.minovex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the bitmap's four corners with the given radius, leaving
 * margin pixels of transparent border on each side.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.minovex.glide.RoundedCornersTransformation.1";

    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size; no scaling is done here.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is needed so the corners and margin outside the shape stay transparent.
        bitmap.setHasAlpha(true);
        bitmap.setDensity(toTransform.getDensity());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no shader matrix, the source maps pixel for pixel onto the output, so the drawn
        // shape samples the same positions.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, at 100x80 with margin 4, the rectangle runs from (4,4) to (96,76).
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The canvas is detached before the bitmap is handed back.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin;
    }

    @Override
    public int hashCode() {
        // Equal pairs always hash alike. Different pairs can still match, for example radius 1
        // with margin 0 and radius 0 with margin 100; equals then tells them apart.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the ID followed by the values, e.g. ID + "radius=8margin=2", so changing ID
        // makes older disk entries unusable.
        messageDigest.update((ID + "radius=" + radius + "margin=" + margin).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String toString() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
