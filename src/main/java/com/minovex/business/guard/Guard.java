/*
 * Two-method contract: report whether blocked, and release.
 */
package com.minovex.business.guard;

public interface Guard {

    boolean isBlocked();

    void release();
}
