package com.minovex.adsdk.adsdk_lib.impl.util;

/**
 * Out-parameter of AdmobHelper.checkAdWorkerThreads: the number of ad worker threads found.
 */
public class ThreadCounter {
    public int count = 0;
}
