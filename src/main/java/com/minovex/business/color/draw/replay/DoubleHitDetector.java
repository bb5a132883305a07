/*
 * Detects two taps that are close in time and space and reports their midpoint. A tap with no
 * pending first tap is stored. A second tap within 600 ms whose distance is below 100 divided by
 * the current view scale fires the listener and clears the state; any other second tap becomes the
 * new first tap.
 */
package com.minovex.business.color.draw.replay;

import com.minovex.color.fill.FillColorImageView;

final class DoubleHitDetector {

    private final int[] lastPoint;
    private long lastTime;
    private final int minDistance;
    private final DoubleHitListener listener;
    private final FillColorImageView imageView;

    DoubleHitDetector(DoubleHitListener listener, FillColorImageView imageView) {
        lastPoint = new int[2];
        lastTime = 0;
        this.listener = listener;
        this.minDistance = 100;
        this.imageView = imageView;
        log("min_distance=" + minDistance);
    }

    void recordTap(int x, int y) {
        log("record " + x + "," + y + ", " + imageView.getScale());
        if (lastTime == 0) {
            lastPoint[0] = x;
            lastPoint[1] = y;
            lastTime = System.currentTimeMillis();
            log("record");
        } else {
            long delta;
            long cur = System.currentTimeMillis();
            delta = cur - lastTime;
            // A clock that did not advance or went backwards discards the pending tap.
            if (delta <= 0) {
                log("err");
                reset();
                return;
            }

            // Taps at (10,10) and (30,20) 300 ms apart at scale 1: the distance is 22, below 100,
            // so it fires at (20,15).
            if (delta < 600) {
                int dx = x - lastPoint[0];
                int dy = y - lastPoint[1];
                int dd = (int) Math.sqrt(dx * dx + dy * dy);
                if (dd < minDistance / imageView.getScale()) {
                    log("fire " + dd + " " + delta);
                    reset();
                    listener.onEvent((x + lastPoint[0]) / 2, (y + lastPoint[1]) / 2);
                    return;
                } else {
                    log("dd = " + dd);
                }
            } else {
                log("delta = " + delta);
            }

            lastPoint[0] = x;
            lastPoint[1] = y;
            lastTime = cur;
            log("record");
        }
    }

    void reset() {
        // lastTime 0 marks that no first tap is pending.
        lastTime = 0;
    }

    private static void log(String msg) {
    }

    interface DoubleHitListener {
        void onEvent(int x, int y);
    }

}
