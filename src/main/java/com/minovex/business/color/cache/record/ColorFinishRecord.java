package com.minovex.business.color.cache.record;

/**
 * Completion record of one work, stored as JSON in the work's info file once every block is
 * filled (ColorWorkStore.saveWorkProgress).
 */
public class ColorFinishRecord {
    /** Completion time, epoch milliseconds. */
    public long finishTime;
    /** Number of colour blocks in the picture. */
    public int blockCount;
    public String imgId;
}
