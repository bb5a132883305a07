/*
 * Tracks whether the daily reward was claimed by storing a day number under the
 * "last_claimed_daily" preference and comparing it with ActiveDays.getToday(). The static methods
 * read and write that preference, plus an in-memory claimed flag that the preference never
 * updates. Instances pass preference changes on to ClaimListener objects, registering one
 * shared-preferences listener on the first add and unregistering it once the last listener is
 * removed.
 */
package com.minovex.business.claim;

import android.content.SharedPreferences;

import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyRewardState {

    private List<ClaimListener> listeners = new ArrayList<>();

    private static boolean claimed;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

  /**
   * A stored day at or after today counts as claimed.
   */
  public static boolean isClaimedToday() {
    int lastDate = PrefUtils.getInt("last_claimed_daily", -1);

    return lastDate >= ActiveDays.getToday();
  }

  public static void markClaimedToday(boolean cheat) {
    PrefUtils.putInt("last_claimed_daily", ActiveDays.getToday());
  }

  public static boolean isClaimed() {
    return claimed;
  }

    public static void setClaimed(boolean claimed) {
        DailyRewardState.claimed = claimed;
    }

    /**
     * With force, writes the sentinel -9. Otherwise the stored value is kept when it is -9 or any
     * day number of 0 or more. Only another negative value, such as the -1 default for an unset
     * key, is replaced with today.
     */
    public static void resetClaim(boolean force) {
        if (force) {
            PrefUtils.putInt("last_claimed_daily", -9);
        } else {
            int value = PrefUtils.getInt("last_claimed_daily", -1);
            if (value == -9) {
                return;
            };
            if (value >= 0) {
                return;
            } else {
                PrefUtils.putInt("last_claimed_daily", ActiveDays.getToday());
            }
        }
    }

    /**
     * Duplicates are ignored, and the preference listener is created lazily, so at most one is
     * registered per instance.
     */
    public void addListener(ClaimListener l) {
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
        if (prefListener == null) {
            prefListener = (sp, key) -> {
                onPrefChanged(sp, key);
            };
            PrefUtils.registerListener(prefListener);
        }
    }

    /**
     * Each change of the key is re-read from the preferences passed in and reported to every
     * listener as claimed or not for today.
     */
    private void onPrefChanged(SharedPreferences pref, String key) {
        if ("last_claimed_daily".equals(key)) {
            if (listeners != null) {
                for (ClaimListener listener : listeners) {
                    listener.changed(pref.getInt("last_claimed_daily", -1) >= ActiveDays.getToday());
                }
            }
        }
    }

    public void removeListener(ClaimListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
            if (listeners.size() == 0) {
                if (prefListener != null) {
                    PrefUtils.unregisterListener(prefListener);
                    prefListener = null;
                }
            }
        }
    }

    public interface ClaimListener {
        void changed(boolean claimed);
    }
}
