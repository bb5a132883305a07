/*
 * Runs a DownloadTask as a FutureTask. Cancelling with interruption also aborts the task's HTTP
 * call.
 */
package com.minovex.preload.download;

import java.io.File;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

public class PreloadFuture extends FutureTask<DownloadResult> {

    private DownloadTask task;

    public static FutureTask<DownloadResult> create(OkHttpClient client, String url, File file) {
        DownloadTask task = new DownloadTask(client, url, file);
        return new PreloadFuture(task);
    }

    private PreloadFuture(DownloadTask task) {
        super(task);
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            task.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
