/*
 * Outcome of deleting a cached url; it is false when no entry matched.
 */
package com.minovex.preload.cache;

public class DeleteResult {
    public boolean success;
}
