// Stand-in for the Chartboost SDK (not served by any registry): load errors.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        INTERNAL, NO_AD_FOUND, NETWORK_FAILURE, TOO_MANY_CONNECTIONS
    }

    private CBError() {
    }
}
