package com.minovex.data.db.dao;

import com.minovex.data.db.entities.CacheEntry;

import java.util.List;

/**
 * Preloaded files (table img_cache).
 */
public interface ImageCacheDao {

    List<CacheEntry> getAll();

    /**
     * Every entry, the one expiring first (then the oldest) first.
     */
    List<CacheEntry> getAllOrdered();

    /**
     * Empty, or one entry, for the url.
     */
    List<CacheEntry> getByUrl(String url);

    /**
     * Entries whose expiry time is at or before now (ms).
     */
    List<CacheEntry> getExpired(long now);

    int deleteByUrl(String url);

    /**
     * Inserts or replaces the entry of its url.
     */
    void insert(CacheEntry entry);
}
