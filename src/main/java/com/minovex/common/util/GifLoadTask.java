/*
 * Loads an animated GIF in the background, either by downloading a URL through Glide into its disk
 * cache or by reading a given file, and decodes it into a looping GifDrawable. The result reaches
 * the callback on the main thread through onPostExecute. It is null if the download, file lookup
 * or decoding fails. Cancelling the task drops the callback, so nothing is delivered.
 */
package com.minovex.common.util;

import android.os.AsyncTask;

import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.GlideApp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GifLoadTask extends AsyncTask<Void, Void, pl.droidsonroids.gif.GifDrawable> {

    /**
     * Single-thread executor, so tasks started on it run one at a time, on a thread named
     * GifLoader.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor(GifLoadTask::newThread);

    private final String url;
    private Consumer<pl.droidsonroids.gif.GifDrawable> callback;
    private final File file;

    private static Thread newThread(Runnable r) {
        return new Thread(r, "GifLoader");
    }

    /**
     * Each constructor sets exactly one source; loadGif checks url first.
     */
    public GifLoadTask(String url, Consumer<pl.droidsonroids.gif.GifDrawable> callback) {
        this.url = url;
        this.file = null;
        this.callback = callback;
    }

    public GifLoadTask(File file, Consumer<pl.droidsonroids.gif.GifDrawable> callback) {

        this.url = null;
        this.file = file;
        this.callback = callback;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, and clearing the
        // callback makes deliver a no-op from then on.
        callback = null;
    }

    @Override
    protected pl.droidsonroids.gif.GifDrawable doInBackground(Void... voids) {
        return loadGif();
    }

    protected pl.droidsonroids.gif.GifDrawable loadGif() {
        File gifFile;
        if (url != null) {
            // The DATA strategy caches the raw downloaded bytes, and downloadOnly yields the
            // cached file itself rather than a decoded image.
            com.bumptech.glide.request.FutureTarget<File> target = GlideApp.with(App.getInstance())
                    .downloadOnly()
                    .load(url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .submit();
            try {
                // Blocks this background thread for at most 20 seconds; interruption, download
                // failure and timeout all end as a null file.
                gifFile = target.get(20L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                gifFile = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                gifFile = null;
            } catch (TimeoutException e) {
                e.printStackTrace();
                gifFile = null;
            }
            if (gifFile == null || !gifFile.exists()) {
                return null;
            }
            // Cancellation is checked only after the download, since a file source involves no
            // wait; decoding still proceeds if the cancel comes later.
            if (isCancelled()) return null;
        } else {
            gifFile = file;
            if (gifFile == null || !gifFile.exists()) {
                return null;
            }
        }
        try {
            pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(gifFile);
            // A loop count of 0 makes the animation repeat indefinitely.
            gifDrawable.setLoopCount(0);
            return gifDrawable;
        } catch (IOException e) {
            Logger.e("GifLoadTask", "gif LOAD FAILED!");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(pl.droidsonroids.gif.GifDrawable drawable) {
        deliver(drawable);
    }

    /**
     * The callback can receive null when loading failed, so consumers must handle it.
     */
    protected void deliver(pl.droidsonroids.gif.GifDrawable drawable) {
        if (callback != null) {
            callback.accept(drawable);
        }
    }
}
