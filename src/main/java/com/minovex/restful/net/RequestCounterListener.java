/*
 * Process-wide OkHttp event listener that tracks the number of calls in flight and switches the
 * PreloadManager profile to match, while also counting calls and failures for two endpoints.
 * activeCalls goes up on each callStart and down on callEnd or callFailed. The profile is set to 2
 * on every start and back to 1 when the count falls to zero. The four public counters are plain
 * AtomicIntegers that any code can read or change.
 */
package com.minovex.restful.net;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import com.minovex.preload.task.PreloadManager;

import okhttp3.Call;
import okhttp3.EventListener;

public final class RequestCounterListener extends EventListener
{
    public static final RequestCounterListener INSTANCE = new RequestCounterListener();
    private AtomicInteger activeCalls = new AtomicInteger(0);

    public AtomicInteger paintCategoryCount     = new AtomicInteger(0);
    public AtomicInteger paintsCount            = new AtomicInteger(0);
    public AtomicInteger paintCategoryFailCount = new AtomicInteger(0);
    public AtomicInteger paintsFailCount        = new AtomicInteger(0);

    private RequestCounterListener() {
    }

    @Override
    public void callStart(Call call) {
        // The profile is applied on every start, not only the first, so each of several concurrent
        // calls sets profile 2 again.
        activeCalls.incrementAndGet();
        // profile 2 while requests are running, 1 once all calls have finished
        PreloadManager.getInstance().applyProfile(2);
        String url = call.request().url().toString();
        // The full URL text is compared, including any query, and the paintCategory suffix is
        // tested first. Any URL ending in paints, such as one ending in /v1/paints, falls into the
        // second counter.
        if (url.endsWith("/paint/v1/paintCategory")) {
            paintCategoryCount.incrementAndGet();
        }
        else if (url.endsWith("paints")) {
            paintsCount.incrementAndGet();
        }
    }

    @Override
    public void callEnd(Call call) {
        // OkHttp ends each call with either callEnd or callFailed, so each start is matched by one
        // decrement in one of these two methods. If three calls are running, the third to finish
        // brings the count to 0 and restores profile 1.
        if (activeCalls.decrementAndGet() == 0) {
            PreloadManager.getInstance().applyProfile(1);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (activeCalls.decrementAndGet() == 0) {
            PreloadManager.getInstance().applyProfile(1);
        }
        String url = call.request().url().toString();
        // Failures use the same suffix tests as callStart, so each failure counter can be compared
        // with its matching start counter.
        if (url.endsWith("/paint/v1/paintCategory")) {
            paintCategoryFailCount.incrementAndGet();
        }
        else if (url.endsWith("paints")) {
            paintsFailCount.incrementAndGet();
        }
    }
}
