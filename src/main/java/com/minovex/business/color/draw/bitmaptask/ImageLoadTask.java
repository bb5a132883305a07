/*
 * Reads an image's saved color blocks from ColorWorkStore on the thread that runs it. It then
 * posts the list to the handler's thread for the callback, unless cancel was called first. The
 * cancelled flag is read and written under a lock on the class, so a cancel from another thread is
 * seen by the worker.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.os.Handler;

import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.color.fill.data.core.task.ColorTask;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ImageLoadTask implements Runnable {

    private final String imageId;
    private final Handler handler;
    private final Consumer<List<ColorTask>> callback;
    private boolean cancelled = false;

    public ImageLoadTask(String id, Handler handler, Consumer<List<ColorTask>> callback) {
        this.imageId = id;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        List list = ColorWorkStore.loadBlocks(imageId);
        synchronized (ImageLoadTask.class) {
            if (cancelled) {
                return;
            }
        }
        // The cancelled check happens only before posting, so a cancel that comes after it does
        // not stop delivery.
        handler.post(()->deliverResult(list));
    }

    private void deliverResult(List list) {
        try {
            // Exceptions from the callback are printed rather than thrown on the handler's thread.
            callback.accept(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancel() {
        synchronized (ImageLoadTask.class) {
            cancelled = true;
        }
    }
}
