/*
 * Keeps a disk cache of preloaded images. Files live under PreLoad-v1/files in the app cache
 * directory, and each is indexed by a database row holding url, file name, size, etag and expiry.
 * An in-memory CacheStats tracks the entry count and total bytes. Public calls are queued on one
 * single-threaded executor named "PLCache", so save, load, delete and trim run one at a time.
 * Those tasks call init before touching the DAO; on first use init clears temp files, rebuilds the
 * totals from rows whose files exist and may release space depending on disk status.
 */
package com.minovex.preload.cache;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.common.util.FileHasher;
import com.minovex.common.util.ImmediateFuture;
import com.minovex.common.util.StorageUtils;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.entities.CacheEntry;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.preload.CacheLimits;
import com.minovex.preload.PreloadSettings;
import com.minovex.preload.util.DiskSpaceChecker;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class PreloadCache {
    /**
     * 200 * 1024 * 1024 bytes, the size bound init passes to releaseNow when disk status is 2 or
     * 3.
     */
    private static final long SIZE_200MB = 209715200L;

    private static PreloadCache instance;

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * There is a single worker thread, so init, which sets dao and stats without locking, runs on
     * this one thread for every task submitted here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> newThread(r));

    /**
     * Creates the instance lazily and checks for null again inside the class lock, so two threads
     * racing here create only one.
     */
    public static PreloadCache getInstance() {
        if (instance == null) {
            synchronized (PreloadCache.class) {
                if (instance == null) {
                    instance = new PreloadCache();
                }
            }
        }

        return instance;
    }

    private PreloadCache() {
    }

    private static Thread newThread(Runnable r) {
        return new Thread(r, "PLCache");
    }

    /**
     * Returns an already completed future when preload is disabled or init has finished; otherwise
     * it queues init. The state can change before the task runs, so init checks both again.
     */
    public Future initAsync() {
        if (!PreloadSettings.preloadEnabled.get()) {
            return new ImmediateFuture();
        }

        if (!initialized.get()) {
            return executor.submit(() -> init());
        } else {
            return new ImmediateFuture();
        }
    }

    public Future<ReleaseResult> trimToLimit(long sizeLimit, int countLimit, boolean onlyExpired){
        Callable<ReleaseResult> call = () -> trimToLimitNow(sizeLimit, countLimit, onlyExpired);
        return executor.submit(call);
    }

    private ReleaseResult trimToLimitNow(long sizeLimit, int countLimit, boolean onlyExpired)
            throws Exception {
        init();
        return releaseNow(sizeLimit, countLimit, onlyExpired);
    }

    /**
     * The release itself, without init. init() calls it directly on the "PLCache" thread; going
     * through trimToLimit there would wait on a task queued behind the running one.
     */
    private ReleaseResult releaseNow(long sizeLimit, int countLimit, boolean onlyExpired)
            throws Exception {
        long targetSize = getStats().totalSize;
        int targetCount = getStats().count;

        ReleaseResult result;
        // The release is bounded only when both totals exceed their limits; if either is within
        // its limit, every entry, or every expired one, is removed. Example: 300 entries totalling
        // 150MB with limits 200MB and 50 take the unbounded branch.
        if (targetSize > sizeLimit && targetCount > countLimit) {
            if (onlyExpired) {
                result = CacheReleaser.releaseExpiredLimited(dao, System.currentTimeMillis(), sizeLimit, countLimit);
            } else {
                result = CacheReleaser.releaseLimited(dao, sizeLimit, countLimit);
            }
        } else {
            if (onlyExpired) {
                result = CacheReleaser.releaseExpired(dao, System.currentTimeMillis());
            } else {
                result = CacheReleaser.releaseAll(dao);
            }
        }

        // The releasers leave the totals alone, so the removed count and bytes are subtracted
        // here.
        addStats(-result.count, -result.freedSize);

        return result;
    }

    public Future<ReleaseResult> trimAll(){
        // Uses a size limit of 0 and a count limit of 100000. A cache of at most 100000 entries,
        // or of zero bytes, is emptied by releaseAll; a larger one is cut by releaseLimited until
        // at least 100000 entries are gone.
        return trimToLimit(0, 100000, false);
    }

    public Future<SaveResult> saveAsync(CacheEntry entry, File tempFile) {
        return executor.submit(() -> save(entry, tempFile));
    }

    public Future<CacheResult> loadAsync(String url) {
        return executor.submit(() -> load(url));
    }

    public Future<DeleteResult> deleteAsync(String url) {
        return executor.submit(() -> delete2(url));
    }

    private ImageCacheDao dao;
    private CacheStats stats;
    /**
     * Guards stats. addStats and getStats both take this lock, and nesting it, as delete2 does, is
     * allowed because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    static File cacheDir(){
        File cacheDir = new File(App.getInstance().getCacheDir(), "PreLoad-v1");
        cacheDir.mkdirs();
        return cacheDir;
    }

    static File cacheFileOf(String name){
        File dir = cacheDir();
        File pbDir = new File(dir, "files");
        if(!pbDir.exists()){
            pbDir.mkdirs();
        }
        return new File(pbDir, name);
    }

    public static File tempFileOf(String name){
        File dir = cacheDir();
        File pbDir = new File(dir, "temps");
        if(!pbDir.exists()){
            pbDir.mkdirs();
        }
        return new File(pbDir, name);
    }

    static void clearTemps(){
        // Resolves the root through StorageUtils rather than cacheDir(), then deletes the whole
        // temps folder so temp files present at first init are discarded.
        File rootFolder = com.minovex.common.util.StorageUtils.getStorageDir(App.getInstance(), "PreLoad-v1");
        File tmpFolder = new File(rootFolder,"temps");
        if(tmpFolder.exists()){
            FileCopyUtils.delete(tmpFolder);
        }
    }

    static boolean deleteFile(String name){
        return cacheFileOf(name).delete();
    }

    private void init(){
        if (!PreloadSettings.preloadEnabled.get()) {
            return;
        }

        // Rebuilds the totals from the database, deleting rows whose file is gone and leaving them
        // uncounted. Example: rows of 10, 20 and 30 bytes with the 20-byte file missing give count
        // 2 and size 40.
        if (!initialized.get()) {
            clearTemps();
            stats = new CacheStats();
            dao = ColorImageRepo.getInstance().getDatabase().imageCacheDao();
            long totalSize = 0;
            int count = 0;
            List<CacheEntry> entries = dao.getAll();
            for (CacheEntry entry : entries) {
                File file = cacheFileOf(entry.getFileName());
                if (!file.exists()) {
                    Logger.debug("ColorPreload", "file missed for entry " + entry.getUrl());
                    dao.deleteByUrl(entry.getUrl());
                } else {
                    totalSize += entry.getSize();
                    count += 1;
                }
            }

            stats = CacheStats.create(count, totalSize);

            // Disk status 2 or 3 first triggers a release of expired entries bounded by 200MB and
            // 50 entries. The status is then read again.
            int status = DiskSpaceChecker.checkStatus();
            if (status == 2 || status == 3) {
                // clear some
                try {
                    releaseNow(SIZE_200MB, 50, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                status = DiskSpaceChecker.checkStatus();
            }

            // If the status is still 3, a full trim is queued behind this task without waiting for
            // it, and preload is switched off. enabledFlag ends true for status 2 or 3 and false
            // otherwise; save uses it to pick its limits.
            if (status == 3) {
                trimAll();
                PreloadSettings.enabledFlag = true;
                PreloadSettings.preloadEnabled.set(false);
            } else {
                PreloadSettings.enabledFlag = status == 2;
            }

            // The flag is set last, so an exception thrown above leaves init to run again on the
            // next task.
            initialized.set(true);
        }
    }

    private SaveResult save(CacheEntry entry, File tempFile) throws Exception {
        SaveResult result;
        if(!PreloadSettings.preloadEnabled.get()){
            result = new SaveResult();
            result.success = false;
            return result;
        }
        init();
        List<CacheEntry> entries = dao.getByUrl(entry.getUrl());
        CacheEntry oldEntry = null;
        if (!entries.isEmpty()) {
            oldEntry = entries.get(0);
        }
        // Computes the deltas for the totals. A new url adds one entry and its size; a replacement
        // adds no entry and only the size difference. Example: a new 300-byte file over an old
        // 200-byte one gives incCount 0 and incSize 100.
        int incCount = oldEntry == null ? 1 : 0;
        long incSize = oldEntry == null ? entry.getSize() : (entry.getSize() - oldEntry.getSize());
        boolean enoughSpace;
        boolean enoughTimes;

        long maxCount;
        long maxSize;

        // With enabledFlag set, the limits are the current totals, so the strict count test below
        // always fails and forces an expired-entry release. Otherwise CacheLimits supplies the
        // limits.
        if(PreloadSettings.enabledFlag){
            maxCount = getStats().count;
            maxSize = getStats().totalSize;
        } else {
            maxCount = CacheLimits.getMaxConcurrent();
            maxSize = CacheLimits.getLargeCacheBytes();
        }


        synchronized (lock) {
            // The first check uses strict <, while the recheck after releasing uses <=, so
            // reaching a limit exactly is accepted only after a release attempt.
            enoughSpace = stats.totalSize + incSize < maxSize;
            enoughTimes = stats.count + incCount < maxCount;
        }

        String copyErrMsg = "COPY FILE ERR!!";
        if (!enoughTimes || !enoughSpace) {
            // Releases expired entries until at least incSize bytes and incCount entries are
            // freed, or the expired list ends. A zero count with a negative incSize is met after
            // the first entry.
            ReleaseResult releaseResult = CacheReleaser.releaseExpiredLimited(dao, System.currentTimeMillis(), incSize, incCount);
            addStats(-releaseResult.count, -releaseResult.freedSize);
            synchronized (lock) {
                enoughSpace = getStats().totalSize + incSize <= maxSize;
                enoughTimes = getStats().count + incCount <= maxCount;
            }
            if (!enoughTimes || !enoughSpace) {
                result = new SaveResult();
                result.success = false;
                return result;
            }
            copyErrMsg = "COPY File ERR!!";
        }

        // The row is written first, then the old file is removed and the new one copied. A failed
        // copy deletes the url's row, so the url is left with no entry at all.
        dao.insert(entry);
        if (oldEntry != null) {
            PreloadCache.deleteFile(oldEntry.getFileName());
        }
        boolean succ = FileCopyUtils.copyFile(tempFile, PreloadCache.cacheFileOf(entry.getFileName()));
        if(!succ){
            Logger.error("ColorPreload", copyErrMsg, tempFile,  PreloadCache.cacheFileOf(entry.getFileName()));
            dao.deleteByUrl(entry.getUrl());
        }
        if(!tempFile.delete()){
            Logger.error("ColorPreload", "DELETE TEMP FILE ERR!!", tempFile.toString());
        }
        // On success the deltas apply. When a replacement fails, the old entry's count and size
        // come off instead, since its file and row are both gone.
        if (succ) {
            addStats(incCount, incSize);
        } else if (oldEntry != null) {
            addStats(-1, -oldEntry.getSize());
        }

        result = new SaveResult();
        result.success = succ;
        return result;
    }

    private CacheResult load(String url) throws Exception {
        // init runs before the enabled check, unlike in save. Error codes: 4 disabled, 1 no row, 2
        // file missing or a directory, 3 content hash differs from the stored etag, 0 success.
        init();
        if(!PreloadSettings.preloadEnabled.get()){
            CacheResult result = new CacheResult();
            result.success = false;
            result.errorCode = 4;
            return result;
        }
        List<CacheEntry> entries = dao.getByUrl(url);
        if (entries.isEmpty()) {
            CacheResult result = new CacheResult();
            result.errorCode = 1;
            result.success = false;
            return result;
        }
        CacheEntry entry = entries.get(0);
        File file = PreloadCache.cacheFileOf(entry.getFileName());
        // A stale row is purged here so the database and the totals match what is on disk.
        if (!file.exists() || file.isDirectory()) {
            CacheResult result = new CacheResult();
            result.errorCode = 2;
            result.success = false;
            dao.deleteByUrl(entry.getUrl());
            addStats(-1, -entry.getSize());
            return result;
        }
        String etag = FileHasher.hash(file);
        // On a hash mismatch the file is deleted as well, unlike in the missing-file case.
        if (!entry.getEtag().equals(etag)) {
            CacheResult result = new CacheResult();
            result.errorCode = 3;
            result.success = false;
            PreloadCache.deleteFile(entry.getFileName());
            dao.deleteByUrl(entry.getUrl());
            addStats(-1, -entry.getSize());
            return result;
        }

        CacheResult result = new CacheResult();
        result.errorCode = 0;
        result.success = true;
        result.entry = entry;
        result.file = file;
        return result;
    }

    private DeleteResult delete2(String url) throws Exception {
        init();
        List<CacheEntry> entries = dao.getByUrl(url);
        if (entries.isEmpty()) {
            DeleteResult result = new DeleteResult();
            result.success = false;
            return result;
        }
        CacheEntry entry = entries.get(0);
        // A failed file delete is only logged; the row is still removed and success is still
        // reported.
        boolean succ = PreloadCache.deleteFile(entry.getFileName());
        if(!succ){
            Logger.error("ColorPreload", "DELETE FILE ERR!!", PreloadCache.cacheFileOf(entry.getFileName()));
        }
        dao.deleteByUrl(entry.getUrl());
        synchronized (lock){
            addStats(-1, -entry.getSize());
        }
        DeleteResult result = new DeleteResult();
        result.success = true;
        return result;
    }

    private void addStats(int incCount, long incSize) {
        synchronized (lock) {
            stats.count += incCount;
            stats.totalSize += incSize;
        }
    }

    /**
     * Returns the live shared object, not a copy; its fields keep changing as addStats runs.
     */
    private CacheStats getStats() {
        synchronized (lock){
            return stats;
        }
    }
}
