/*
 * Single-method callback that receives a true or false result.
 */
package com.minovex.common.base;

public interface BooleanCallback {
    void onResult(boolean value);
}
