/*
 * Replays recorded fill tasks one at a time on a daemon timer thread, one task every 50 ms, and
 * runs a completion callback once the queue is empty. The queue, the timer reference and the flags
 * are shared between the caller's thread and the timer thread, so they are touched under one lock.
 * stop pauses by cancelling the timer while keeping the remaining tasks, so a later start resumes.
 * cancel makes the stop permanent and suppresses the completion.
 */
package com.minovex.business.color.draw.replay;

import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.debug.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class ReplayScheduler {
    private final Object lock = new Object();
    private final Queue<ColorTask> pendingFills;
    private final FillColorImageView imageView;
    private Timer timer;
    private Runnable onEnd;
    private boolean finished = false;
    private boolean stopped = false;

    public ReplayScheduler(List<ColorTask> tasks, FillColorImageView imageView, Runnable onEnd) {
        this.pendingFills = new LinkedList<>(tasks);
        this.imageView = imageView;
        this.onEnd = onEnd;
    }

    public void start() {
        Logger.info("ReplayScheduler", "start");
        synchronized (lock) {
            // start does nothing once the replay has finished or been cancelled. Otherwise any
            // running timer is replaced, and the first task runs immediately.
            if (finished || stopped) {
                return;
            }
        }
        stop();
        final Timer newTimer = new Timer("ReplayScheduler", true);
        ReplayTask replayTask = new ReplayTask(imageView, pendingFills, lock, new Runnable() {
            @Override
            public void run() {
                newTimer.cancel();
                boolean _stopped;
                synchronized (lock) {
                    if (timer == newTimer) {
                        timer = null;
                    }
                    finished = true;
                    _stopped = stopped;
                }
                // onEnd runs on the timer thread.
                if (!_stopped && onEnd != null) {
                    Logger.info("ReplayScheduler", "onEnd");
                    onEnd.run();
                }
            }
        });

        synchronized (lock) {
            timer = newTimer;
        }
        // Twenty tasks take about a second; the 21st tick finds the queue empty and ends the
        // replay.
        newTimer.scheduleAtFixedRate(replayTask, 0, 50);

    }

    public void stop() {
        Logger.info("ReplayScheduler", "stop");
        synchronized (lock) {
            if (stopped) {
                return;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void cancel() {
        stop();
        synchronized (lock) {
            stopped = true;
        }
    }

    private static class ReplayTask extends TimerTask {
        final Queue<ColorTask> fills;
        final FillColorImageView imageView;
        final Object lock;
        final Runnable onEnd;

        ReplayTask(FillColorImageView imageView, Queue<ColorTask> fills, Object lock, Runnable onEnd) {
            this.fills = fills;
            this.imageView = imageView;
            this.lock = lock;
            this.onEnd = onEnd;
        }

        @Override
        public void run() {
            ColorTask task;
            synchronized (lock) {
                // Each tick takes exactly one task.
                task = fills.poll();
            }
            if (task != null) {
                imageView.fillArea(task, 0, 0);
            } else {
                onEnd.run();
            }
        }
    }
}
