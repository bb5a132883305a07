/*
 * Downloads one image into the preload cache and reports 0 for success, 1 for a download failure
 * or 2 for a cache failure. Each download runs on the calling thread into a temp file named by a
 * fresh id. The file is then handed to PreloadCache's worker through saveAsync, and the result is
 * awaited for up to 5 seconds; a timeout switches preload off globally. Below API level
 * KITKAT_WATCH the legacy path also caches the thumbnail. It does so after the full image, and
 * only if the full-image step returned 0.
 */
package com.minovex.preload.task;

import android.os.Build;

import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.entities.CacheEntry;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.time.ActiveDays;
import com.minovex.preload.PreloadSettings;
import com.minovex.preload.cache.PreloadCache;
import com.minovex.preload.cache.SaveResult;
import com.minovex.preload.download.DownloadResult;
import com.minovex.preload.download.PreloadFuture;
import com.minovex.preload.util.UuidUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

final class PreloadWorker {

    // cache entry type of the full image
    private static final int PB_TYPE = 2;
    // cache entry type of the thumbnail
    private static final int THUMB_TYPE = 1;

    // 0: success  1: download err  2: cache err
    static int preload(OkHttpClient client, ImageCacheDao dao,
                       ImgEntity entity) throws InterruptedException {
        // Devices below KITKAT_WATCH take the path that also caches the thumbnail; newer ones
        // cache the full image only.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
                ? preloadLegacy(client, dao, entity) : preloadWithTask(client, dao, entity);
    }

    private static int preloadWithTask(OkHttpClient client, ImageCacheDao dao, ImgEntity entity)
            throws InterruptedException {
        String mUrl = entity.getUrl();

        List<CacheEntry> urlEntries = dao.getByUrl(mUrl);
        // A row for the url already exists, so nothing is downloaded and the result is success.
        if (!urlEntries.isEmpty()) {
            return 0;
        }

        // The same fresh id names the temp file and later the cached file, so the cache file name
        // does not depend on the url.
        final String mFileName = UuidUtil.generate();
        final File tmpFile = PreloadCache.tempFileOf(mFileName);
        FutureTask<DownloadResult> task = PreloadFuture.create(client, mUrl, tmpFile);
        // run() executes the download on this thread, so get() below returns at once rather than
        // waiting on another executor.
        task.run();


        DownloadResult.FileInfo info = null;
        try {
            DownloadResult downloadResult = task.get();
            if (downloadResult.isSuccess()) {
                info = downloadResult.info;
            }
        } catch (InterruptedException e) {
            // Interruption cancels the task and is rethrown, ending this preload. An execution
            // failure is only printed and counts as a download failure.
            task.cancel(true);
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (info == null) {
            // The temp file is removed on failure; otherwise it would remain until clearTemps runs
            // at the next first init.
            tmpFile.delete();
            return 1;
        }

        CacheEntry entry = new CacheEntry();
        entry.setUrl(info.url);
        entry.setSize(info.length);
        entry.setEtag(info.etag);
        entry.setFileName(mFileName);
        entry.setImageId(entity.getId());
        entry.setType(PB_TYPE);
        entry.setCreateTime(System.currentTimeMillis());
        entry.setExpireTime(computeExpiry(entity));

        // On the PLCache thread, save copies the temp file into the cache and then deletes it. If
        // save returns early because preload is off or there is no room, the temp file stays.
        Future<SaveResult> saveFuture = PreloadCache.getInstance().saveAsync(entry, tmpFile);
        boolean saved = false;

        try {
            // Waits at most 5 seconds for the cache worker. A timeout leaves the save queued but
            // disables preload, so later save and load calls return failure.
            SaveResult result = saveFuture.get(5000, TimeUnit.MILLISECONDS);
            saved = result.success;
        } catch (InterruptedException e) {
            saveFuture.cancel(true);
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            PreloadSettings.preloadEnabled.set(false);
        }

        // An ExecutionException or a timeout leaves saved false, which is reported as 2.
        if (!saved) {
            return 2;
        } else {
            return 0;
        }
    }

    private static int preloadLegacy(OkHttpClient client, ImageCacheDao dao, ImgEntity entity)
            throws InterruptedException {
        String mUrl = entity.getUrl();
        String thumbUrl = entity.getThumbUrl();

        List<CacheEntry> urlEntries = dao.getByUrl(mUrl);
        List<CacheEntry> thumbEntries = dao.getByUrl(thumbUrl);
        // Returns success only when both the full image and the thumbnail are already cached;
        // otherwise each missing one is fetched in turn.
        if (!urlEntries.isEmpty() && !thumbEntries.isEmpty()) {
            return 0;
        } else {
            int pbResult = 0;
            if (urlEntries.isEmpty()) {
                String mFileName = UuidUtil.generate();
                File tmpFile = PreloadCache.tempFileOf(mFileName);
                FutureTask<DownloadResult> future = PreloadFuture.create(client, mUrl, tmpFile);
                future.run();

                DownloadResult.FileInfo info = null;

                try {
                    DownloadResult downloadResult = future.get();
                    if (downloadResult.isSuccess()) {
                        info = downloadResult.info;
                    }
                } catch (InterruptedException e) {
                    future.cancel(true);
                    e.printStackTrace();
                    throw e;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (info == null) {
                    tmpFile.delete();
                    pbResult = 1;
                } else {
                    CacheEntry entry = new CacheEntry();
                    entry.setUrl(info.url);
                    entry.setSize(info.length);
                    entry.setEtag(info.etag);
                    entry.setFileName(mFileName);
                    entry.setImageId(entity.getId());
                    entry.setType(PB_TYPE);
                    entry.setCreateTime(System.currentTimeMillis());
                    entry.setExpireTime(computeExpiry(entity));

                    Future<SaveResult> saveFuture =
                            PreloadCache.getInstance().saveAsync(entry, tmpFile);
                    boolean saved = false;
                    try {
                        saved = saveFuture.get(5000, TimeUnit.MILLISECONDS).success;
                    } catch (InterruptedException e) {
                        saveFuture.cancel(true);
                        e.printStackTrace();
                        throw e;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        PreloadSettings.preloadEnabled.set(false);
                    }

                    if (!saved) {
                        pbResult = 2;
                    }
                }
            }

            // A failed full image returns its code here; the thumbnail is tried only once the full
            // image is cached or saved.
            if (pbResult != 0) {
                return pbResult;
            } else {
                int thumbResult = 0;
                if (thumbEntries.isEmpty()) {
                    String mFileName = UuidUtil.generate();
                    File tmpFile = PreloadCache.tempFileOf(mFileName);
                    FutureTask<DownloadResult> future =
                            PreloadFuture.create(client, thumbUrl, tmpFile);
                    future.run();
                    DownloadResult.FileInfo info = null;
                    try {
                        DownloadResult downloadResult = future.get();
                        if (downloadResult.isSuccess()) {
                            info = downloadResult.info;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    if (info == null) {
                        tmpFile.delete();
                        thumbResult = 1;
                    } else {
                        CacheEntry entry = new CacheEntry();
                        entry.setUrl(info.url);
                        entry.setSize(info.length);
                        entry.setEtag(info.etag);
                        entry.setFileName(mFileName);
                        entry.setImageId(entity.getId());
                        // Follows the same steps as the full image, but the entry is stored with
                        // THUMB_TYPE.
                        entry.setType(THUMB_TYPE);
                        entry.setCreateTime(System.currentTimeMillis());
                        entry.setExpireTime(computeExpiry(entity));

                        Future<SaveResult> saveFuture =
                                PreloadCache.getInstance().saveAsync(entry, tmpFile);
                        boolean saved = false;
                        try {
                            saved = saveFuture.get(5000, TimeUnit.MILLISECONDS).success;
                        } catch (InterruptedException e) {
                            saveFuture.cancel(true);
                            e.printStackTrace();
                            throw e;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (TimeoutException e) {
                            e.printStackTrace();
                            PreloadSettings.preloadEnabled.set(false);
                        }

                        if (!saved) {
                            thumbResult = 2;
                        }
                    }
                }

                // Returns 0 if the thumbnail was already cached or was saved, otherwise 1 or 2.
                return thumbResult;
            }
        }
    }

    /**
     * Expiry is the local midnight that starts the day after the image's day. An image for today
     * expires at the coming midnight; one for tomorrow (expiryDays 1) expires at the midnight
     * after that.
     */
    private static long computeExpiry(ImgEntity entity) {
        int actifeDays = ActiveDays.getCurrentDay();
        int expiryDays = entity.getDay() - actifeDays;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Truncating to today's 00:00:00.000 before adding days makes the result fall on a day
        // boundary in the device's time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, expiryDays + 1);
        return calendar.getTimeInMillis();
    }

}
