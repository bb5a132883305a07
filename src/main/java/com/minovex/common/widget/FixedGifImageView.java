package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.crash.CrashReporter;

import java.lang.reflect.Field;

/**
 * Image view that loads its src and background as GIF drawables and releases them when detached.
 */
public class FixedGifImageView extends AppCompatImageView {

    private int imageResId, backgroundResId;
    private pl.droidsonroids.gif.GifDrawable foregroundGif, backgroundGif;

    public FixedGifImageView(Context context) {
        super(context);

    }

    public FixedGifImageView(Context context, AttributeSet attr) {
        super(context, attr);
        // Only this constructor reads src and background; the one-argument constructor leaves both
        // ids at 0, so nothing loads on attach.
        final TypedArray a = context.obtainStyledAttributes(attr, new int[]{
                android.R.attr.background, android.R.attr.src});
        imageResId = a.getResourceId(1, 0);
        backgroundResId = a.getResourceId(0, 0);
        a.recycle();
    }

    // Records the GIF's backing bitmap, read via reflection.
    private void logGifBuffer(String desc, pl.droidsonroids.gif.GifDrawable gifDrawable) {
        if (gifDrawable == null) {
            return;
        }
        try {
            // The field is looked up by name; if it is absent, the exception is caught and no
            // event is recorded.
            Field field = gifDrawable.getClass().getDeclaredField("mBuffer");
            if (field != null) {
                field.setAccessible(true);
                Bitmap bitmap = (Bitmap) field.get(gifDrawable);
                if (bitmap != null) {
                    CrashReporter.addEvent(
                            "[Bitmap] " + desc + " create " + bitmap);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setImageResource(int resId) {
        // Non-positive ids are ignored, so passing 0 never clears the current drawable.
        if (resId <= 0) {
            return;
        }
        // On a new id, the current GIF gets recycle() before the id is stored.
        if (resId != imageResId) {
            if (foregroundGif != null) {
                foregroundGif.recycle();
            }
            imageResId = resId;
        }
        // A new GIF is decoded only when none exists or isRecycled() returns true; otherwise the existing
        // one is set again.
        if (foregroundGif == null || foregroundGif.isRecycled()) {
            foregroundGif = pl.droidsonroids.gif.GifDrawable.createFromResource(getResources(), resId);
            logGifBuffer("setImageResource: " + resId, foregroundGif);
        }
        setImageDrawable(foregroundGif);
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (resId <= 0) {
            return;
        }
        if (resId != backgroundResId) {
            if (backgroundGif != null) {
                backgroundGif.recycle();
            }
            backgroundResId = resId;
        }
        if (backgroundGif == null || backgroundGif.isRecycled()) {
            backgroundGif = pl.droidsonroids.gif.GifDrawable.createFromResource(getResources(), resId);
            logGifBuffer("setBackgroundResource: " + resId, backgroundGif);
        }
        setBackgroundDrawable(backgroundGif);
    }

    @Override
    protected void onAttachedToWindow() {
        // Stored ids are re-applied on every attach; the setters skip ids of 0.
        setImageResource(imageResId);
        setBackgroundResource(backgroundResId);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both fields stay set after recycle(); the next attach decides through isRecycled() whether to rebuild
        // them.
        if (foregroundGif != null) {
            foregroundGif.recycle();
        }
        if (backgroundGif != null) {
            backgroundGif.recycle();
        }
    }

}
