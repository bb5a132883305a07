/*
 * Glide bitmap transformation that shrinks the source by the sampling factor, blurs it with
 * RenderScript and falls back to FastBlur when RenderScript throws. The working bitmap comes from
 * Glide's BitmapPool, and the result is returned as a resource tied to that pool.
 */
package com.minovex.business.daily.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.minovex.common.util.RenderScriptBlur;

import jp.wasabeef.glide.transformations.internal.FastBlur;

import java.security.MessageDigest;

public class BlurTransformation implements Transformation<Bitmap> {

    private static int defaultRadius = 25;
    private static int defaultSampling = 1;

    private Context appContext;
    private BitmapPool bitmapPool;

    private int radius;
    private int sampling;

    /**
     * Construct transformer with the default value for sampling (1)
     * @param context context (will be replace by ApplicationContext)
     */
    public BlurTransformation(Context context, int radius) {
        // Uses Glide's shared pool and a sampling of 1, which keeps the source size.
        this(context, Glide.get(context).getBitmapPool(), radius, defaultSampling);
    }

    public BlurTransformation(Context context, BitmapPool bitmapPool, int radius, int sampling) {

        // Only the application context is kept, for the RenderScript calls.
        appContext = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        return blur(resource, outWidth, outHeight);
    }

    private Resource<Bitmap> blur(Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division sets the working size, so 400×300 with sampling 4 gives 100×75; the
        // canvas scale of 1/4 then draws the whole source into it.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        Bitmap blurredBitmap;

        try {
            // Three RenderScript passes at the same radius stack the blur. Because bitmap is
            // reassigned after each pass, a failure in a later pass leaves the fallback blurring
            // whatever the last successful pass produced.
            bitmap = RenderScriptBlur.blurBitmap(appContext, bitmap, radius);
            bitmap = RenderScriptBlur.blurBitmap(appContext, bitmap, radius);
            blurredBitmap = RenderScriptBlur.blurBitmap(appContext, bitmap, radius);
        } catch (RSRuntimeException e) {
            // fall back to a software blur when RenderScript fails
            blurredBitmap = FastBlur.blur(bitmap, radius, true);
        }

        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(blurredBitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        //no-op.
    }
}
