// Stand-in for the MoPub SDK (not served by any registry): native ad errors.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL(1), NETWORK_TIMEOUT(2), NATIVE_RENDERER_CONFIGURATION_ERROR(3), UNSPECIFIED(4);

    private final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
