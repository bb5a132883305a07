/*
 * Downloads a picture's png and/or zip with DownloadTask on a two-thread pool and blocks the
 * caller until they finish. Futures live in a static map keyed by URL, so a request for a URL
 * still in flight reuses its future while downloads for every other URL are cancelled.
 * loadResources is the entry point: it runs submitTasks, clears the map, then tells
 * DownloadProgressManager to start tracking on success or stop on failure. Tracking is paused
 * before new tasks are submitted.
 */
package com.minovex.business.color.draw.ImageResource.download;

import android.text.TextUtils;

import com.minovex.App;
import com.minovex.business.color.draw.ImageResource.DownloadProgressManager;
import com.minovex.common.util.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {

    /**
     * Double-checked locking relies on volatile so other threads see a fully built instance.
     */
    private static volatile DownloadManager instance;
    private ExecutorService executor;
    private static Map<String, Future<String>>  tasks;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    tasks = Collections.synchronizedMap(new HashMap<String, Future<String>>());
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first use, with at most two downloads at once, so a png and a zip submitted
     * together run in parallel.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * Blocks until the requested files are ready and returns the path from submitTasks, or null;
     * the map is then cleared so no later call reuses these futures.
     */
    public String loadResources(String zipUrl, String pngUrl, int mode, String imageId) {
        String saveDir = submitTasks(zipUrl, pngUrl, mode, imageId);
        cancelAll();
        if (TextUtils.isEmpty(saveDir)) {
            DownloadProgressManager.getInstance().stopTracking();
        } else {
            DownloadProgressManager.getInstance().startTracking();
        }
        return saveDir;
    }

    /**
     * Returns the zip path when a zip was requested (the png is awaited first), else the png path.
     * It returns null on an empty required URL, on an unknown mode with nothing reusable, on a
     * failed download, or on any exception while waiting.
     */
    private String submitTasks(String zipUrl, String pngUrl, int mode, String imageId) {
        try {
            Future<String> zipFuture = tasks.get(zipUrl);
            Future<String> pngFuture = tasks.get(pngUrl);
            // Finished futures are dropped so a fresh task runs instead of returning a stale
            // result.
            if (pngFuture != null && pngFuture.isDone()) {
                tasks.remove(pngUrl);
                pngFuture = null;
            }
            if (zipFuture != null && zipFuture.isDone()) {
                tasks.remove(zipUrl);
                zipFuture = null;
            }
            // Running futures for these URLs are lifted out so cancelAll stops only other
            // downloads, then put back. Example: mode 111 with the zip still running and the png
            // done keeps the zip future and starts only a new png task.
            if (pngFuture != null) tasks.remove(pngUrl);
            if (zipFuture != null) tasks.remove(zipUrl);
            cancelAll();
            if (pngFuture != null) tasks.put(pngUrl, pngFuture);
            if (zipFuture != null) tasks.put(zipUrl, zipFuture);
            DownloadTask downloadTaskPng = null;
            DownloadTask downloadTaskZip = null;
            // Mode 111 needs both URLs, 112 only the zip, 113 only the png; DownloadTask gets type
            // 1 for png and 2 for zip.
            switch (mode) {
                // zip and png
                case 111:
                    if (!TextUtils.isEmpty(zipUrl) && !TextUtils.isEmpty(pngUrl)) {
                        if (zipFuture == null) {
                            downloadTaskZip = new DownloadTask(zipUrl, getCacheDir(), 2, imageId, true);
                        }
                        if (pngFuture == null) {
                            downloadTaskPng = new DownloadTask(pngUrl, getCacheDir(), 1, imageId, true);
                        }
                    } else {
                        return null;
                    }
                    break;

                // png only
                case 113:
                    if (!TextUtils.isEmpty(pngUrl)) {
                        if (pngFuture == null) {
                            downloadTaskPng = new DownloadTask(pngUrl, getCacheDir(), 1, imageId, true);
                        }
                    } else {
                        return null;
                    }
                    break;

                // zip only
                case 112:
                    if (!TextUtils.isEmpty(zipUrl)) {
                        if (zipFuture == null) {
                            downloadTaskZip = new DownloadTask(zipUrl, getCacheDir(), 2, imageId, true);
                        }
                    } else {
                        return null;
                    }
                    break;
                default:
            }

            ExecutorService executor = getExecutor();
            DownloadProgressManager.getInstance().pauseTracking();

            if (downloadTaskPng != null) {
                pngFuture = pngFuture == null ? executor.submit(downloadTaskPng) : pngFuture;
                tasks.put(pngUrl, pngFuture);
            }
            if (downloadTaskZip != null) {
                zipFuture = zipFuture == null ? executor.submit(downloadTaskZip) : zipFuture;
                tasks.put(zipUrl, zipFuture);
            }
            // Waiting on the png first means the zip path is returned only after both are done.
            if (pngFuture != null && zipFuture != null) {
                pngFuture.get();
                return zipFuture.get();
            } else if (pngFuture == null && zipFuture != null) {
                return zipFuture.get();
            } else if (pngFuture != null) {
                return pngFuture.get();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public String getCacheDir() {
        return StorageUtils.getFilesPath(App.getInstance()) + File.separator +
                "ColorByNum-v11";
    }

    /**
     * Locks the map because iterating a synchronized map needs its monitor; cancel(true)
     * interrupts running tasks before the map is emptied.
     */
    private void cancelAll() {
        synchronized (tasks) {
            for (Map.Entry<String, Future<String>> entry : tasks.entrySet()) {
                Future<String> task = entry.getValue();
                if (task != null) {
                    task.cancel(true);
                }
            }
            tasks.clear();
        }
    }
}
