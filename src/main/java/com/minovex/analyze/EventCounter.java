/*
 * Keeps a tally of picture-library loads and failures, guarded by one lock and reset each time
 * flush logs it through PbnAnalyze.PicLibLoad.
 */
package com.minovex.analyze;

public class EventCounter {
    private static EventCounter instance;

    private final Object lock = new Object();
    private int loadCount;
    private int failedCount;


    private EventCounter() {
    }

    public static EventCounter getInstance() {
        if (instance == null) {
            instance = new EventCounter();
        }
        return instance;
    }

    public void incrementLoad() {
        synchronized (lock) {
            loadCount++;
        }
    }

    public void incrementFailed() {
        synchronized (lock) {
            failedCount++;
        }
    }

    public void flush() {
        int loads;
        int failures;
        // Reading and zeroing happen under one lock, so an increment from another thread lands in
        // this flush or the next and is never dropped between them.
        synchronized (lock) {
            loads = loadCount;
            failures = failedCount;
            loadCount = 0;
            failedCount = 0;
        }
        // Nothing is logged when both counts are zero. If only one is non-zero, both events are
        // still sent; for example, 5 loads and 0 failures logs 5 and 0.
        if (loads == 0 && failures == 0) {
            return;
        }
        PbnAnalyze.PicLibLoad.logCount(loads);
        PbnAnalyze.PicLibLoad.logFailedCount(failures);
    }

    public void release() {
    }


}
