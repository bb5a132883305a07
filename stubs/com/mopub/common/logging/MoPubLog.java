// Stand-in for the MoPub SDK (not served by any registry): log levels.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG, INFO, NONE
    }
}
