/*
 * Whether a file was stored in the cache.
 */
package com.minovex.preload.cache;

public class SaveResult {
    public boolean success;
}
