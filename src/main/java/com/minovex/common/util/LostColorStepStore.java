/*
 * Keeps a step count for each key in a private SharedPreferences file named lostColorStep, behind
 * a lazily created singleton. init must run before any other instance method, because prefs and
 * editor stay null until then.
 */
package com.minovex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 断色引导记录每个颜色填色步数
 */
public class LostColorStepStore {
    private static LostColorStepStore instance;

    public void init(Context context) {
        prefs = context.getSharedPreferences("lostColorStep",
                Context.MODE_PRIVATE);
        // One editor is kept and reused by every write.
        editor = prefs.edit();
    }

    public static LostColorStepStore getInstance() {
        if (instance == null) {
            synchronized (LostColorStepStore.class) {
                if (instance == null) {
                    instance = new LostColorStepStore();
                }
            }
        }
        return instance;
    }

    SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    /**
     * 恢复步数
     */
    public void resetStep(String key) {
        editor.putInt(key, 0);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        editor.commit();
    }

    public Set<String> getAllKeys() {
      // Lists every stored key, including keys reset to 0 but not removed.
      return  prefs.getAll().keySet();
    }
    public void removeStep(String key) {
        editor.remove(key);
        editor.commit();
    }

}
