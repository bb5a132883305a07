package com.minovex.adsdk.adsdk_lib.impl.error;

/**
 * SDK-neutral error codes, and the conversion for platforms whose codes follow the common
 * 0..3 scheme (internal, invalid request, network, no fill).
 */
public class AdErrors {
    public static final int UNKNOWN = -1;
    public static final int INTERNAL = 0;
    public static final int INVALID_REQUEST = 1;
    public static final int NETWORK = 2;
    public static final int NO_FILL = 3;
    public static final int TIMEOUT = 4;
    public static final int NOT_INITIALIZED = 5;

    public static AdError convert(int platformCode, String message) {
        int code;
        switch (platformCode) {
            case 0:
                code = INTERNAL;
                break;
            case 1:
                code = INVALID_REQUEST;
                break;
            case 2:
                code = NETWORK;
                break;
            case 3:
                code = NO_FILL;
                break;
            default:
                // init failures of the tasks use negative codes (-1, -2, -3)
                code = platformCode < 0 ? NOT_INITIALIZED : UNKNOWN;
                break;
        }
        return new AdError(code, platformCode, message);
    }
}
