/*
 * Records coloring progress for each picture in the flags of its status row and logs each step
 * once. Every public mark method only submits a task to one single-thread executor, so row reads
 * and writes run one at a time, in submission order, off the caller's thread. Each task queries
 * the row, checks the bits its step needs, sets its own bit, inserts the row back and logs. Only
 * markStarted creates a row; the other steps need the row and their earlier bits, so a call made
 * before its prerequisite is dropped, not deferred.
 */
package com.minovex.analyze;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.minovex.common.util.DbQueryUtils;
import com.minovex.data.db.dao.CacheDao;
import com.minovex.data.db.entities.PicStatusEntity;
import com.minovex.data.repository.ColorImageRepo;

/**
 * Keeps per-picture progress in one flags bitmask. markStarted sets 0x1, markFinished 0x2,
 * markCompleted 0x4, markOptionA (shared) 0x8 or 0x40, and markOptionB (downloaded) 0x10 or 0x20. Each event is logged
 * only when its bit is newly set, so it logs at most once per picture.
 */
public class PicStatusUpdater {

    /**
     * With one thread, two marks for the same picture cannot interleave their read and write,
     * which would lose one of the bits.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void markStarted(String picId) {
        executor.submit(() -> doMarkStarted(picId));
    }

    private static void doMarkStarted(String picId) {
        CacheDao cacheDao = dao();
        List<PicStatusEntity> entities = cacheDao.queryStatus(picId);
        PicStatusEntity entity = DbQueryUtils.queryOne(entities, 0);
        // The OR keeps every bit that is already set and adds only 0x1.
        if (entity != null) {
            int flags = entity.getFlags();
            if ((flags & 0x1) != 0x1) {
                entity.setFlags(flags | 0x1);
                cacheDao.insert(entity);
                PbnAnalyze.PicFinish.logStartColoring(picId);
            }
        } else {
            // No row yet: a new one is created with only 0x1 set.
            entity = new PicStatusEntity();
            entity.setPicId(picId);
            entity.setFlags(0x1);
            cacheDao.insert(entity);
            PbnAnalyze.PicFinish.logStartColoring(picId);
        }
    }


    public static void markFinished(String picId) {
        executor.submit(() -> doMarkFinished(picId));
    }

    private static void doMarkFinished(String picId) {
        CacheDao cacheDao = dao();
        List<PicStatusEntity> entities = cacheDao.queryStatus(picId);
        PicStatusEntity entity = DbQueryUtils.queryOne(entities, 0);
        if (entity != null) {
            int flags = entity.getFlags();
            // Requires 0x1, so a finish before any start does nothing; flags 0x1 become 0x3 and
            // the end is logged.
            if (((flags & 0x1) == 0x1) && ((flags & 0x2) != 0x2)) {
                entity.setFlags(flags | 0x2);
                cacheDao.insert(entity);
                PbnAnalyze.PicFinish.logEndColoring(picId);
            }
        }
    }

    public static void markCompleted(String picId) {
        executor.submit(() -> doMarkCompleted(picId));
    }

    private static void doMarkCompleted(String picId) {
        CacheDao cacheDao = dao();
        List<PicStatusEntity> entities = cacheDao.queryStatus(picId);
        PicStatusEntity entity = DbQueryUtils.queryOne(entities, 0);
        if (entity != null) {
            int flags = entity.getFlags();
            // Requires 0x2 from markFinished; flags 0x3 become 0x7. With no row, nothing is
            // written or logged.
            if (((flags & 0x2) == 0x2) && ((flags & 0x4) != 0x4)) {
                entity.setFlags(flags | 0x4);
                cacheDao.insert(entity);
                PbnAnalyze.PicFinish.logFinish(picId);
            }
        }
    }

    public static void markOptionA(String picId, boolean withQuote) {
        executor.submit(() -> doMarkShared(picId, withQuote));
    }

    private static void doMarkShared(String picId, boolean withQuote) {
        CacheDao cacheDao = dao();
        List<PicStatusEntity> entities = cacheDao.queryStatus(picId);
        PicStatusEntity entity = DbQueryUtils.queryOne(entities, 0);
        if (entity != null) {
            int flags = entity.getFlags();
            // Sharing counts only after finishing. The quote and plain variants use separate bits,
            // so each can be logged once; for example, 0x3 plus a plain share gives 0xB, and a
            // later quote share gives 0x4B.
            if ((flags & 0x2) == 0x2) {
                if (withQuote) {
                    if ((flags & 0x40) != 0x40) {
                        entity.setFlags(flags | 0x40);
                        cacheDao.insert(entity);
                        PbnAnalyze.PicFinish.logShareWithQuotes(picId);
                    }
                } else {
                    if ((flags & 0x8) != 0x8) {
                        entity.setFlags(flags | 0x8);
                        cacheDao.insert(entity);
                        PbnAnalyze.PicFinish.logShare(picId);
                    }
                }
            }
        }
    }

    public static void markOptionB(String picId, boolean withQuote) {
        executor.submit(() -> doMarkDownloaded(picId, withQuote));
    }

    private static void doMarkDownloaded(String picId, boolean withQuote) {
        CacheDao cacheDao = dao();
        List<PicStatusEntity> entities = cacheDao.queryStatus(picId);
        PicStatusEntity entity = DbQueryUtils.queryOne(entities, 0);
        if (entity != null) {
            int flags = entity.getFlags();
            // The same rule as sharing, with 0x20 for the quote variant and 0x10 for the plain
            // one.
            if ((flags & 0x2) == 0x2) {
                if (withQuote) {
                    if ((flags & 0x20) != 0x20) {
                        PbnAnalyze.PicFinish.logDownloadWithQuotes(picId);
                        entity.setFlags(flags | 0x20);
                        cacheDao.insert(entity);
                    }
                } else {
                    if ((flags & 0x10) != 0x10) {
                        PbnAnalyze.PicFinish.logDownload(picId);
                        entity.setFlags(flags | 0x10);
                        cacheDao.insert(entity);
                    }
                }
            }
        }
    }

    /**
     * The DAO is fetched for each task rather than cached.
     */
    private static CacheDao dao() {
        return ColorImageRepo.getInstance().getDatabase().cacheDao();
    }

}
