package com.minovex.business.packs;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A count-down latch for the pack screen: every piece image that finishes loading (or fails) and
 * the final picture each take one count, and the action runs once when the count reaches zero.
 * Counts after that are ignored.
 */
public class PackPrefs {

    private final Runnable onZero;
    private final AtomicInteger count;

    public PackPrefs(Runnable onZero, int count) {
        this.onZero = onZero;
        this.count = new AtomicInteger(count);
        if (count <= 0) {
            fire();
        }
    }

    public void countDown() {
        if (count.get() <= 0) {
            return;
        }
        if (count.decrementAndGet() == 0) {
            fire();
        }
    }

    private void fire() {
        if (onZero != null) {
            onZero.run();
        }
    }
}
