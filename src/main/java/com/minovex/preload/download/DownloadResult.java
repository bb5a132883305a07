/*
 * Describes the outcome of a download. Code 0 means success and carries a FileInfo. Any other code
 * means failure and carries an exception. The private constructor forces creation through the two
 * factories: failure rejects code 0, and success always sets it.
 */
package com.minovex.preload.download;

import java.io.File;

public final class DownloadResult {
    public int code;
    public Exception error;
    public FileInfo info;

    private DownloadResult() {
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    /**
     * Throws for code 0 so that a failure can never read as success. info stays null.
     */
    public static DownloadResult failure(int code, Exception e) {
        if (code == 0) {
            throw new RuntimeException("0 is success code");
        }

        DownloadResult result = new DownloadResult();
        result.code = code;
        result.error = e;
        return result;
    }

    /**
     * error stays null. length is whatever the caller passes.
     */
    public static DownloadResult success(String url, File file, String etag, long length) {
        FileInfo fileInfo = new FileInfo(url, file, length, etag);
        DownloadResult result = new DownloadResult();
        result.info = fileInfo;
        result.code = 0;
        return result;
    }

    public static class FileInfo {
        public final String url;
        public final File file;
        public final long length;
        public final String etag;

        public FileInfo(String url, File file, long length, String etag) {
            this.url = url;
            this.file = file;
            this.length = length;
            this.etag = etag;

        }

    }
}
