/*
 * Outcome of a load: the entry and its cache file on success, otherwise an error code.
 */
package com.minovex.preload.cache;

import com.minovex.data.db.entities.CacheEntry;

import java.io.File;

public class CacheResult {
    public boolean success;
    public CacheEntry entry;
    public File file;
    public int errorCode;
}
