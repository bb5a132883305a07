/*
 * Turns AdMob's integer load error codes into a readable name and, through AdErrors.convert, into
 * an AdError.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

/**
 * AdMob (old API) load error codes: 0 internal, 1 invalid request, 2 network, 3 no fill.
 */
public class AdmobErrorConverter {

    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ERROR_CODE_INTERNAL_ERROR";
            case 1:
                return "ERROR_CODE_INVALID_REQUEST";
            case 2:
                return "ERROR_CODE_NETWORK_ERROR";
            case 3:
                return "ERROR_CODE_NO_FILL";
            default:
                // Other codes keep their number in the text, so 7 gives ERROR_CODE_UNKNOWN(7).
                return "ERROR_CODE_UNKNOWN(" + errorCode + ")";
        }
    }

    public static AdError toAdError(String message, int errorCode) {
        // The arguments are passed to convert in reverse order; negative codes become
        // NOT_INITIALIZED, and codes above 3 become UNKNOWN.
        return AdErrors.convert(errorCode, message);
    }
}
