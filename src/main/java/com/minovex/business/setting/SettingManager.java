/*
 * Keeps, per setting key, a list of observers to call when that key changes, as one process-wide
 * instance. addObserver and removeObserver change the map under the instance lock. notifyChanged
 * copies the key's list under that lock and then calls each observer outside it.
 */
package com.minovex.business.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells screens when a setting changes while they are shown (e.g. "settings_hidden", which hides
 * finished pictures from the library lists). Observers register per key; notifications arrive on
 * the thread that changed the setting.
 */
public class SettingManager {

    public interface SettingObserver {
        void onSettingChanged(String key, Object value);
    }

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile SettingManager instance;

    private final Map<String, List<SettingObserver>> observers = new HashMap<>();

    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (SettingManager.class) {
                if (instance == null) {
                    instance = new SettingManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addObserver(String key, SettingObserver observer) {
        if (key == null || observer == null) {
            return;
        }
        List<SettingObserver> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        // A second registration of the same observer for a key is ignored, so it is called once
        // per change.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Removing the last observer leaves an empty list under the key, which notifyChanged treats
     * like no list; unknown keys and unregistered observers are no-ops.
     */
    public synchronized void removeObserver(String key, SettingObserver observer) {
        List<SettingObserver> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void notifyChanged(String key, Object value) {
        List<SettingObserver> copy;
        synchronized (this) {
            List<SettingObserver> list = observers.get(key);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The copy lets an observer add or remove observers from inside its callback without a
            // ConcurrentModificationException, and keeps the lock free while callbacks run.
            copy = new ArrayList<>(list);
        }
        for (SettingObserver observer : copy) {
            observer.onSettingChanged(key, value);
        }
    }
}
