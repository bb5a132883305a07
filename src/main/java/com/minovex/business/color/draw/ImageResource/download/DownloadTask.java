/*
 * Fetches one resource, a picture's png or its zip, into a fixed path and returns that path, or
 * null on failure, when run as a Callable. It first asks PreloadCache for the URL, waiting up to
 * five seconds, and copies a hit into place. Otherwise it downloads over OkHttp, streaming to disk
 * while posting progress to DownloadProgressManager on the main thread. Steps are logged through
 * MainLogger and cache use through PbnAnalyze.
 */
package com.minovex.business.color.draw.ImageResource.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.ImageResource.DownloadProgressManager;
import com.minovex.business.main.MainLogger;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.preload.cache.CacheResult;
import com.minovex.preload.cache.PreloadCache;
import com.minovex.library.base.FileCopyUtils;
import com.debug.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Callable {
    private String fileName;
    private String url;
    private int resourceType;
    private String saveDir;
    private Call httpCall;
    private String imageId;
    private final boolean useCache;
    /**
     * Bound to the main Looper so progress updates run on the UI thread.
     */
    private final Handler mainHandler;

    @Override
    public Object call() throws Exception {
        return download();
    }

    public DownloadTask(String url, String saveDir, int type, String imageId, boolean useCache) {
        this.url = url;
        this.resourceType = type;
        this.saveDir = saveDir;
        this.imageId = imageId;
        this.useCache = useCache;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Last five characters of imageId for log lines, e.g. "abc12345" gives "12345"; shorter ids
     * come back whole, and null or empty gives an empty string.
     */
    String getShortId() {

        if (TextUtils.isEmpty(imageId)) {
            return "";
        }
        int len = imageId.length();
        if (len < 5) {
            return imageId;
        }
        return imageId.substring(len - 5);
    }

    /**
     * Running total of bytes written; delayed progress callbacks read it when they run, so they
     * report the latest count rather than the count when they were posted.
     */
    int downloadedBytes = 0;

    public String download() throws Exception {
        // Must run first because it sets fileName and rewrites saveDir, which every later step
        // uses.
        resolvePaths(saveDir);
        File saveFileDir = new File(saveDir);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        File saveFile = new File(saveDir, fileName);
        // Any previous file is removed because the stream below opens it in append mode.
        if(saveFile.exists()) {
            saveFile.delete();
        }
        // query cache
        if (useCache) {
            logPrepare("try useCache " + getShortId(), true);
            PbnAnalyze.runWhenReady(this::logCacheQuery);
            CacheResult cacheResult = null;
            // An interrupt or timeout is only logged and falls back to the network; an
            // ExecutionException from the lookup propagates out of download.
            try {
                cacheResult = PreloadCache
                    .getInstance()
                    .loadAsync(url)
                    .get(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.warn("ColorPreload", "ResDownloadTask", "find cache interrupted");
                e.printStackTrace();
            } catch (TimeoutException e) {
                Logger.warn("ColorPreload", "ResDownloadTask", "find cache time out");
                e.printStackTrace();
            }

            if (cacheResult != null && cacheResult.success) {
                logPrepare("cache hit " + getShortId(), true);
                Logger.info("ColorPreload", "ResDownloadTask", "cache hit");
                // After a successful copy the cache entry is deleted and the path returned; a
                // failed copy falls through to a normal download.
                boolean result = FileCopyUtils.copyFile(cacheResult.file, saveFile);
                if (result) {
                    PreloadCache.getInstance().deleteAsync(url);
                    PbnAnalyze.runWhenReady(this::logCacheHit);
                    return saveFile.getPath();
                } else {
                    Logger.warn("ColorPreload", "ResDownloadTask", "cp cache file FAILED!");
                }
            }
        }


        logPrepare("start download " + getShortId(), true);

        Request request = new Request.Builder().url(url).build();
        httpCall = ColorImageRepo.getInstance().getHttpClient().newCall(request);
        Response response = FirebasePerfOkHttpClient.execute(httpCall);
        // An error page must not be saved as the picture.
        if (!response.isSuccessful() || response.body() == null) {
            logPrepare("download failed http " + response.code(), true);
            response.close();
            return null;
        }

        InputStream is = null;

        FileOutputStream fos = null;
        try {
            // contentLength is -1 when the length is unknown, so the log then shows 0kb and
            // progress receives -1.
            long total = response.body().contentLength();
            is = response.body().byteStream();
            fos = new FileOutputStream(saveFile, true);
            byte[] data = new byte[1024 * 5];
            int len;
            logPrepare(getShortId() + "total: " +  total/1024 + "kb", true);
            while ((len = is.read(data)) != -1) {
                fos.write(data, 0, len);
                downloadedBytes += len;
                // One callback is posted per 5 KB chunk, each run half a second later.
                mainHandler.postDelayed(() -> updateProgress(total), 500);
            }
            logPrepare("download " + getShortId() + " complete", true);

            fos.flush();
            return saveFile.getPath();
        } catch (IOException e) {
            logPrepare("download failed " + e.getMessage(), true);
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return null;
    }

    private void logCacheQuery() {
        PbnAnalyze.PicCache.logTryDownload(imageId);
    }

    private void logCacheHit() {
        PbnAnalyze.PicCache.logHitCache(imageId);
    }

    private void updateProgress(long total) {
        DownloadProgressManager.getInstance().updateProgress(downloadedBytes, (int) total,resourceType);
    }

    /**
     * Type 1 saves to dir/imageId/imageId_png; any other type saves to dir/color_temp/temp.zip, a
     * path every zip download shares.
     */
    private void resolvePaths(String dir) {
        // type 1 is the png file, otherwise the zip archive
        if (resourceType == 1) {
            fileName = imageId + "_png";
            saveDir = dir + File.separator + imageId;
        } else {
            saveDir = dir + File.separator + "color_temp";
            fileName = "temp.zip";
        }
    }

    /**
     * Prefixes the message with png or zip by resourceType and sends it to MainLogger only when
     * push is true.
     */
    private void logPrepare(String msg, boolean push) {
        msg = resourceType == 1 ? "PrepareLoad:png " + msg : "PrepareLoad:zip " + msg;
        if (push) {
            MainLogger.logEvent(msg);
        }
    }

}
