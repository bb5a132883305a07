package com.minovex.data.sync.model;

/**
 * A failed upload of the user's data (login merge, CDN upload): an error code and a message, as
 * reported by PbnAnalyze.DataSync.logUploadFail.
 */
public class ErrorEvent {

    public final int code;

    public String message;

    public ErrorEvent(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ErrorEvent{code=" + code + ", message=" + message + "}";
    }
}
