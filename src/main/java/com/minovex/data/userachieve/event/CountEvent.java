package com.minovex.data.userachieve.event;

import com.minovex.data.userachieve.AchieveEventData;

/**
 * An event that adds count to a counting task.
 */
public class CountEvent extends AchieveEventData {
    public final int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
