/*
 * Running entry count and total byte size of the cache, filled in by create.
 */
package com.minovex.preload.cache;

class CacheStats {
    int count;
    long totalSize;

    static CacheStats create(int count, long size){
        CacheStats stats = new CacheStats();
        stats.count = count;
        stats.totalSize = size;
        return stats;
    }
}
