// Stand-in for the MoPub SDK (not served by any registry): load and play errors.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1), NETWORK_TIMEOUT(2), NETWORK_INVALID_STATE(3), VIDEO_PLAYBACK_ERROR(4), UNSPECIFIED(5);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
