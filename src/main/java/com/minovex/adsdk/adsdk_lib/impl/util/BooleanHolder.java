package com.minovex.adsdk.adsdk_lib.impl.util;

/**
 * Mutable boolean used as an out-parameter.
 */
public class BooleanHolder {
    public boolean value;

    public BooleanHolder() {
    }

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
