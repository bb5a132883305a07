/*
 * Number of entries a release removed and their recorded bytes.
 */
package com.minovex.preload.cache;

public class ReleaseResult {
    public long freedSize;
    public int count;
}
