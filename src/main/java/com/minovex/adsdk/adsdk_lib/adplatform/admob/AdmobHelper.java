package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.app.Activity;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.util.ThreadCounter;

import java.util.Set;

/**
 * Checks around AdMob requests.
 */
public class AdmobHelper {

    /** AdMob names the threads of its request pool "AdWorker(...)". */
    private static final String AD_WORKER_PREFIX = "AdWorker";
    /** Above this many live ad worker threads new requests are refused. */
    static final int MAX_AD_WORKER_THREADS = 32;

    /**
     * Rewarded video mediation adapters need an Activity; true when the given context is not one,
     * so the caller should use the current activity instead.
     */
    public static boolean useActivityContext(Context context) {
        return !(context instanceof Activity);
    }

    /**
     * Counts live AdMob worker threads into counter; false when there are too many (the SDK is
     * stuck and piling up requests).
     */
    public static boolean checkAdWorkerThreads(ThreadCounter counter) {
        int count = 0;
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (Thread thread : threads) {
            String name = thread.getName();
            if (name != null && name.startsWith(AD_WORKER_PREFIX) && thread.isAlive()) {
                count++;
            }
        }
        if (counter != null) {
            counter.count = count;
        }
        return count <= MAX_AD_WORKER_THREADS;
    }
}
