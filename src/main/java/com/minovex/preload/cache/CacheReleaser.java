/*
 * Deletes cache entries in bulk and reports how many were removed and how many bytes they held.
 * For each entry it removes the file through PreloadCache.deleteFile and the database row by url.
 * The four methods differ in which rows they fetch (all rows, expired rows, or the DAO's ordered
 * list) and in whether they stop once both a byte threshold and a count threshold are reached.
 * None of them changes PreloadCache's running totals; the caller subtracts the returned figures.
 */
package com.minovex.preload.cache;

import com.debug.log.Logger;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.entities.CacheEntry;

import java.util.List;

class CacheReleaser {
    static ReleaseResult releaseAll(ImageCacheDao dao){
        Logger.info("ColorPreload", "releaseAll");
        long totalFreed = 0;
        List<CacheEntry> entries = dao.getAll();
        // A file that cannot be deleted is only logged. Its row is still removed and its recorded
        // size still counted as freed, so freedSize follows the sizes in the database, not the
        // bytes actually released from disk.
        for(CacheEntry entry: entries){
            String file = entry.getFileName();
            boolean succ = PreloadCache.deleteFile(file);
            if(!succ){
                Logger.debug("ColorPreload", "remove cache file err " + file);
            }
            dao.deleteByUrl(entry.getUrl());
            totalFreed += entry.getSize();
        }
        ReleaseResult result = new ReleaseResult();
        // Every fetched entry is processed, so the count is the list size; an empty list gives a
        // count of 0 and 0 bytes.
        result.count = entries.size();
        result.freedSize = totalFreed;
        return result;
    }

    static ReleaseResult releaseExpired(ImageCacheDao dao, long currentTime){
        Logger.info("ColorPreload", "releaseAllExpired");
        long totalFreed = 0;
        List<CacheEntry> entries = dao.getExpired(currentTime);
        for(CacheEntry entry: entries){
            String file = entry.getFileName();
            boolean succ = PreloadCache.deleteFile(file);
            if(!succ){
                Logger.debug("ColorPreload", "remove cache file err " + file);
            }
            dao.deleteByUrl(entry.getUrl());
            totalFreed += entry.getSize();
        }

        ReleaseResult result = new ReleaseResult();
        result.count = entries.size();
        result.freedSize = totalFreed;
        return result;
    }

    static ReleaseResult releaseExpiredLimited(ImageCacheDao dao, long currentTime, long sizeLimit, int countLimit){
        Logger.info("ColorPreload", "releaseExpiredLimit size=" + sizeLimit);
        long totalFreed = 0;
        int count = 0;
        List<CacheEntry> entries = dao.getExpired(currentTime);
        for(CacheEntry entry: entries){
            String file = entry.getFileName();
            boolean succ = PreloadCache.deleteFile(file);
            if(!succ){
                Logger.debug("ColorPreload", "remove cache file err " + file);
            }
            dao.deleteByUrl(entry.getUrl());
            totalFreed += entry.getSize();
            count += 1;
            // The loop stops only when both thresholds are met. With sizeLimit 200MB and
            // countLimit 50, 50 entries totalling 250MB stop it, while 60 entries totalling 150MB
            // keep it going until the size is reached or the list runs out.
            if(totalFreed >= sizeLimit && count >= countLimit){
                break;
            }
        }

        ReleaseResult result = new ReleaseResult();
        result.count = count;
        result.freedSize = totalFreed;
        return result;
    }

    static ReleaseResult releaseLimited(ImageCacheDao dao, long sizeLimit, int countLimit){
        Logger.info("ColorPreload", "releaseExpiredLimit size=" + sizeLimit);
        long totalFreed = 0;
        int count = 0;
        // This uses the same early stop as releaseExpiredLimited, but walks every entry in the
        // DAO's ordering regardless of expiry.
        List<CacheEntry> entries = dao.getAllOrdered();
        for(CacheEntry entry: entries){
            String file = entry.getFileName();
            boolean succ = PreloadCache.deleteFile(file);
            if(!succ){
                Logger.debug("ColorPreload", "remove cache file err " + file);
            }
            dao.deleteByUrl(entry.getUrl());
            totalFreed += entry.getSize();
            count += 1;
            if(totalFreed >= sizeLimit && count >= countLimit){
                break;
            }
        }

        ReleaseResult result = new ReleaseResult();
        result.count = count;
        result.freedSize = totalFreed;
        return result;
    }
}
