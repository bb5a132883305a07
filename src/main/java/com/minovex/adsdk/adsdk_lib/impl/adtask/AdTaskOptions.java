package com.minovex.adsdk.adsdk_lib.impl.adtask;

/**
 * Request bookkeeping of a task definition, used to back off sources that keep failing.
 */
public class AdTaskOptions {

    /** First back-off after a failure; doubles with each further failure. */
    public static final long BASE_BACKOFF_MS = 15 * 1000L;
    public static final long MAX_BACKOFF_MS = 5 * 60 * 1000L;

    public static class AdTaskInfo {
        public int requestCount;
        public int failCount;
        public long lastRequestTime;
        public long lastFailTime;

        public void onRequest(long now) {
            requestCount++;
            lastRequestTime = now;
        }

        public void onLoaded() {
            failCount = 0;
            lastFailTime = 0;
        }

        public void onFailed(long now) {
            failCount++;
            lastFailTime = now;
        }

        /**
         * True while the source is inside its back-off window after failing.
         */
        public boolean isBackingOff(long now) {
            if (failCount <= 0) {
                return false;
            }
            long wait = BASE_BACKOFF_MS << Math.min(failCount - 1, 5);
            if (wait > MAX_BACKOFF_MS) {
                wait = MAX_BACKOFF_MS;
            }
            return now - lastFailTime < wait;
        }
    }
}
