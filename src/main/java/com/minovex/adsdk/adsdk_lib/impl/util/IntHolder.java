package com.minovex.adsdk.adsdk_lib.impl.util;

/**
 * Mutable int used as an out-parameter.
 */
public class IntHolder {
    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
