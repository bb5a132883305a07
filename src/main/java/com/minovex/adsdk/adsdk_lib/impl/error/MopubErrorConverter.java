/*
 * Builds an AdError from a MoPub error code by matching keywords in its upper-cased toString()
 * text.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

/**
 * MoPub error codes (rewarded/banner MoPubErrorCode and native NativeErrorCode) to AdError. The
 * category is taken from the code's name, the platform code from getIntCode().
 */
public class MopubErrorConverter {

    public static AdError convert(MoPubErrorCode errorCode) {
        if (errorCode == null) {
            // A null code gives UNKNOWN with platform code -1 and an empty message.
            return new AdError(AdErrors.UNKNOWN, -1, "");
        }
        return new AdError(categoryOf(errorCode.toString()), errorCode.getIntCode(), errorCode.toString());
    }

    public static AdError toAdError(NativeErrorCode errorCode) {
        if (errorCode == null) {
            return new AdError(AdErrors.UNKNOWN, -1, "");
        }
        return new AdError(categoryOf(errorCode.toString()), errorCode.getIntCode(), errorCode.toString());
    }

    static int categoryOf(String name) {
        String n = name == null ? "" : name.toUpperCase();
        // This test runs first, so text containing both NO_FILL and NETWORK, as NETWORK_NO_FILL
        // does, maps to NO_FILL and not NETWORK.
        if (n.contains("NO_FILL") || n.contains("NETWORK_NO_FILL") || n.contains("EMPTY")) {
            return AdErrors.NO_FILL;
        }
        // This runs before the network test, so text with both TIMEOUT and NETWORK counts as
        // TIMEOUT.
        if (n.contains("TIMEOUT")) {
            return AdErrors.TIMEOUT;
        }
        if (n.contains("CONNECTION") || n.contains("NETWORK") || n.contains("SERVER")) {
            return AdErrors.NETWORK;
        }
        if (n.contains("INVALID") || n.contains("MISSING")) {
            return AdErrors.INVALID_REQUEST;
        }
        // Any unmatched text, including an empty or null name, gives UNKNOWN.
        return AdErrors.UNKNOWN;
    }
}
