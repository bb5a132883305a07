/*
 * Single-method contract for work that a caller can stop early.
 */
package com.minovex.common.util;

public interface Cancellable {
    void cancel();
}
