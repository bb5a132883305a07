/*
 * Posts a Runnable on a Handler after a fixed delay and tracks a state: 0 when idle or cancelled,
 * 1 when scheduled, 2 when paused. Pausing removes the pending post, and resuming posts again with
 * the full delay rather than the time left.
 */
package com.minovex.business.color.draw;

import android.os.Handler;

public class DelayedTask {

    private final Handler handler;
    private final Runnable task;
    private final long delayMillis;
    private int state;
    /**
     * Goes false once the task has run, so a later pause does nothing even though the state stays
     * 1.
     */
    private boolean pending;
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            pending = false;
            task.run();
        }
    };

    public DelayedTask(Handler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
        state = 0;
    }

    public int getState() {
        return state;
    }

    /**
     * Rescheduling removes any earlier post first, so the delay restarts from now and the task
     * runs once.
     */
    public void schedule() {
        if (state == 1) {
            handler.removeCallbacks(runner);
        }
        handler.postDelayed(runner, delayMillis);
        pending = true;
        state = 1;
    }

    public void cancel() {
        handler.removeCallbacks(runner);
        state = 0;
    }


    public void pause() {
        if (state == 1 && pending) {
            handler.removeCallbacks(runner);
            state = 2;
        }
    }

    public void resume() {
        if (state == 2) {
            handler.postDelayed(runner, delayMillis);
            pending = true;
            state = 1;
        }
    }
}
