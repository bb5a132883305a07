/*
 * Tracks time spent on one picture and persists the running total in the "pbn_picture_record"
 * preferences file under the given key. start moves status from idle to started, pause and resume
 * switch between started and paused, and stop returns it to idle. Each pause, or a stop while
 * started, adds the current segment to the saved total. getTotalTime reads only the saved value,
 * so it leaves out a segment that is still running.
 */
package com.minovex.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.debug.log.Logger;

public class PicTimer {

    private final SharedPreferences prefs;
    private final String key;
    private int status = 0; // 0 idle, 1 started, 2 paused
    private long startTime;
    private long totalTime;

    public PicTimer(Context context, String key) {
        prefs = context.getSharedPreferences("pbn_picture_record", Context.MODE_PRIVATE);
        this.key = key;
    }

    /**
     * Returns true only when starting a picture that has no saved time. It returns false when the
     * timer is not idle, and also when it continues from a saved total.
     */
    public boolean start() {
        if (status != 0) {
            return false;
        }
        Logger.debug("Analyze-Pic", "start");
        startTime = System.currentTimeMillis();
        status = 1;
        long saved = prefs.getLong(key, 0);
        if (saved == 0) {
            totalTime = 0;
            return true;
        }
        // Continues from the stored total; for example, a saved 5000 followed by a 3000 ms session
        // saves 8000.
        totalTime = saved;
        return false;
    }

    public void resume() {
        if (status == 2) {
            Logger.debug("Analyze-Pic", "resume with status=" + status);
            startTime = System.currentTimeMillis();
            status = 1;
        } else {
            // A resume while idle or already started only logs.
            Logger.info("Analyze-Pic", "resume with status=" + status);
        }
    }

    public void pause() {
        if (status == 1) {
            Logger.debug("Analyze-Pic", "pause with status=" + status);
            status = 2;
            saveElapsed();
        } else {
            Logger.info("Analyze-Pic", "pause with status=" + status);
        }
    }

    public void stop() {
        if (status == 0) {
            return;
        }
        Logger.debug("Analyze-Pic", "stop with status=" + status);
        if (status == 1) {
            saveElapsed();
        }
        status = 0;
    }


    public long getTotalTime() {
        return prefs.getLong(key, 0);
    }

    private void saveElapsed() {
        long duration = System.currentTimeMillis() - startTime;
        long newTotal = totalTime + duration;
        Logger.debug("Analyze-Pic", "record cost:" + totalTime + "->" + newTotal);
        totalTime = newTotal;
        // A zero-length segment skips the write, though totalTime is still updated.
        if (duration > 0) {
            prefs.edit().putLong(key, newTotal).apply();
        }
    }

    public static void clearRecord(Context context, String picId) {
        Logger.info("Analyze-Pic", "onClear record id=" + picId);
        // The picture id is the key here, matching timers that were created with the id as their
        // key.
        PicTimer timer = new PicTimer(context, picId);
        timer.prefs.edit().remove(picId).apply();
    }

}
