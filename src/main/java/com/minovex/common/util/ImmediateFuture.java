/*
 * A Future that is complete from the start: it cannot be cancelled, reports done and never blocks.
 * Its get calls return whatever getResult or getResultTimeout return, which is null unless a
 * subclass overrides them.
 */
package com.minovex.common.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ImmediateFuture implements Future<Void> {

    @Override
    public boolean cancel(boolean b) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Void get() throws InterruptedException, ExecutionException {
        return getResult();
    }

    @Override
    public Void get(long l, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return getResultTimeout(l, timeUnit);
    }

    public Void getResult() throws InterruptedException, ExecutionException {
        return null;
    }

    /**
     * The timeout arguments are ignored, since there is nothing to wait for.
     */
    public Void getResultTimeout(long l, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return null;
    }
}
