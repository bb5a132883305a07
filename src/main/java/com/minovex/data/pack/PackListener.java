package com.minovex.data.pack;

import com.minovex.restful.bean.pack.Pack;

/**
 * Told when the current pack changes (a new pack arrived, it ended or was finished); pack is null
 * when there is none. Called on the thread that made the change.
 */
public interface PackListener {
    void onPackUpdated(Pack pack);
}
