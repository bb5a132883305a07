/*
 * Counts clicks for one key in memory and persists them to the "pbn_click_record" preferences
 * file, which all keys share. increment only raises the pending count. flush folds it into the
 * stored total, report logs the stored total plus pending clicks, and clear deletes the stored
 * total.
 */
package com.minovex.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.App;

public class ClickRecorder {
    private final SharedPreferences prefs;
    private final String key;
    private int pendingCount;

    public ClickRecorder(String key) {
        this.prefs = App.getInstance().getSharedPreferences("pbn_click_record", Context.MODE_PRIVATE);
        this.key = key;
    }

    public void increment() {
        pendingCount++;
    }

    public void flush() {
        if (pendingCount == 0) {
            return;
        }

        // For example, a stored 3 with 2 pending writes 5 and resets pending to 0.
        int count = prefs.getInt(key, 0);
        count += pendingCount;
        pendingCount = 0;
        prefs.edit().putInt(key, count).apply();
    }

    public void report() {
        // Neither writes nor resets, so a flush after report still persists the pending clicks.
        int count = prefs.getInt(key, 0);
        count += pendingCount;
        PbnAnalyze.PicClickWrong.logClickWrong(key, count);
    }

    public void clear() {
        // Only the stored value is removed; pending clicks that were not yet flushed stay in
        // memory.
        prefs.edit().remove(key).apply();
    }
}
