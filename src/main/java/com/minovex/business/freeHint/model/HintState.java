/*
 * Mutable bean of three hint counters and two flags with plain getters and setters. Nothing ties
 * the counts together: setting usedCount does not change remainingCount, so callers must keep them
 * consistent. A new instance starts with all counts 0 and both flags false.
 */
package com.minovex.business.freeHint.model;

public class HintState {

    private int dailyCount;
    private int usedCount;
    private int remainingCount;

    private boolean active;

    private boolean shown;

    public int getDailyCount() {
        return dailyCount;
    }

    public void setDailyCount(int dailyCount) {
        this.dailyCount = dailyCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
