package com.minovex.adsdk.adsdk_lib.impl.error;

/**
 * Last load error of a task in SDK-neutral form.
 */
public class AdError {
    /** One of the AdErrors.* codes. */
    public final int code;
    /** The platform's own error code. */
    public final int platformCode;
    public final String message;

    public AdError(int code, int platformCode, String message) {
        this.code = code;
        this.platformCode = platformCode;
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + platformCode + ", " + message + "}";
    }
}
