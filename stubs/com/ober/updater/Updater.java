// Stand-in for the com.ober.updater library (not served by any registry): compares the running app
// version with the one stored at the last check (SharedPreferences "ober_updater"), tells the
// listener, and stores the running version.
package com.ober.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class Updater {
    static final String PREFS = "ober_updater";
    static final String KEY_VERSION = "last_version";

    private final Context context;
    private final VersionListener listener;

    private Updater(Context context, VersionListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Updater init(Context context, VersionListener listener) {
        return new Updater(context, listener);
    }

    public void checkVersion(Context ctx, String currentVersion) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_VERSION, null);
        Version now = Version.parse(currentVersion);
        if (stored == null) {
            prefs.edit().putString(KEY_VERSION, now.toString()).apply();
            if (listener != null) {
                listener.onVersionChanged(null, now);
            }
            return;
        }
        Version old = Version.parse(stored);
        if (old.equals(now)) {
            if (listener != null) {
                listener.onVersionUnchanged(now);
            }
            return;
        }
        prefs.edit().putString(KEY_VERSION, now.toString()).apply();
        if (listener != null) {
            listener.onVersionChanged(old, now);
        }
    }
}
