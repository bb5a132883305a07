/*
 * Keeps a hint count per picture in the "pbn_pichint_record" preferences file, keyed by picture
 * id. increment adds one and saves, report logs the current count through PbnAnalyze.PicCostHint,
 * and clear deletes the entry.
 */
package com.minovex.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.App;

public class PicHintRecorder {

    public static PicHintRecorder create() {
        return new PicHintRecorder();
    }

    private final SharedPreferences prefs;

    public PicHintRecorder() {
        prefs = App.getInstance().getSharedPreferences("pbn_pichint_record", Context.MODE_PRIVATE);
    }

    public void increment(String picId) {
        // -1 marks a missing key; for example, no entry gives 1 and a stored 4 gives 5.
        int count = prefs.getInt(picId, -1);
        if (count != -1) {
            count++;
        } else {
            count = 1;
        }
        prefs.edit().putInt(picId, count).apply();
    }

    public void report(String picId) {
        // A picture with no entry reports 0.
        int count = prefs.getInt(picId, 0);
        PbnAnalyze.PicCostHint.logCostHint(picId, count);
    }

    public void clear(String picId) {
        prefs.edit().remove(picId).apply();
    }
}
