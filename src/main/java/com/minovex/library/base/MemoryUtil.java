package com.minovex.library.base;

import android.os.Debug;

import java.util.Locale;

/**
 * Memory figures of this process, as text for logs and crash reports.
 */
public class MemoryUtil {

    private static final long MB = 1024L * 1024L;

    /**
     * Java heap (max, allocated, used, free) and native heap (allocated, used), in MB.
     */
    public static String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        long used = total - free;
        return String.format(Locale.US,
                "java heap: max=%.1fM total=%.1fM used=%.1fM free=%.1fM, native heap: size=%.1fM used=%.1fM",
                toMb(max), toMb(total), toMb(used), toMb(free),
                toMb(Debug.getNativeHeapSize()), toMb(Debug.getNativeHeapAllocatedSize()));
    }

    /**
     * Used Java heap against the heap limit, e.g. "used 120.5M / 512.0M (23%)".
     */
    public static String getUsage() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long used = runtime.totalMemory() - runtime.freeMemory();
        int percent = max > 0 ? (int) (used * 100 / max) : 0;
        return String.format(Locale.US, "used %.1fM / %.1fM (%d%%)", toMb(used), toMb(max), percent);
    }

    private static double toMb(long bytes) {
        return bytes / (double) MB;
    }
}
