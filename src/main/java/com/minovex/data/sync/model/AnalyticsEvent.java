package com.minovex.data.sync.model;

/**
 * A failed download of the user's data after login (login or sync request): an error code and a
 * message, as reported by PbnAnalyze.DataSync.logDownloadFail.
 */
public class AnalyticsEvent {

    public final int code;

    public String message;

    public AnalyticsEvent(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{code=" + code + ", message=" + message + "}";
    }
}
