package com.minovex.business.packs;

import android.graphics.Bitmap;

import com.debug.log.Logger;
import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.common.util.Result;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a pack's final picture off the main thread (kept on disk by {@link ImageSaver#loadImage})
 * and scales it down to fit the requested size. The callback runs on the main thread with the
 * bitmap, or with null when the picture could not be loaded, so a waiting count-down still
 * advances.
 */
public final class BitmapLoader {

    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    public static Disposable loadAsync(String id, String url, int width, int height, Consumer<Bitmap> callback) {
        return ImageSaver.loadImage(id, url)
                .map(result -> result == Result.FAILED || result.value == null
                        ? result
                        : new Result<>(fit(result.value, width, height)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callback.accept(result.value), error -> {
                    Logger.warn(TAG, "load failed " + id, error);
                    callback.accept(null);
                });
    }

    /**
     * Keeps the aspect ratio; a picture already inside the bounds is returned as it is.
     */
    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
