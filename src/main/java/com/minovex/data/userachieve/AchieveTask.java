package com.minovex.data.userachieve;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;

import org.json.JSONObject;

/**
 * Base of the task kinds. A task is built from one config entry (init), counts the events it is
 * given (handleEvent) and keeps its progress in files under its id (reload reads them back).
 */
public abstract class AchieveTask extends Achieve {
    private int unique = 0;

    public AchieveTask(String taskId) {
        super(taskId);
    }

    /**
     * Reads the config entry, then the kind's own keys (parseConfig), then the stored progress.
     * Returns false, leaving the task unusable, when parseConfig rejects the entry.
     */
    boolean init(JSONObject config) {
        readConfig(config);
        unique = config.optInt("unique", 0);
        if (!parseConfig(config)) {
            return false;
        }
        onInit();
        reload();
        return true;
    }

    protected abstract boolean parseConfig(JSONObject js);

    /**
     * Reads the stored progress back from the task's files.
     */
    public abstract void reload();

    /**
     * Returns true when the event changed the reached stage (or reached the target). out.value is
     * set when the event was counted.
     */
    public abstract boolean handleEvent(AchieveEventData ed, BooleanHolder out);

    /**
     * Takes progress from a task's JSON (as toJsonData writes its "data"), checked against task.
     */
    public abstract boolean restoreFromJson(JSONObject js, AchieveTask task);

    public abstract JsonPayload toJsonData(boolean isAction);

    public abstract String getClassify();

    public String getClaimTime() {
        return "";
    }

    /**
     * Config "unique": 1 counts each picture once.
     */
    public int getUnique() {
        return unique;
    }

    protected void onInit() {
    }

    /**
     * Marks the ready reward as claimed and stores that.
     */
    public abstract void complete();

    /**
     * The reward a claim now gives, 0 when nothing is ready.
     */
    protected abstract int getCurrentReward();

    public abstract int getProgress();

    /**
     * Range of claimable stages. A single-target task has stage 0 only.
     */
    public int getClaimableCount(IntHolder from, IntHolder to) {
        boolean claimable = isClaimable();
        if (from != null) {
            from.value = claimable ? 0 : -1;
        }
        if (to != null) {
            to.value = claimable ? 0 : -1;
        }
        return claimable ? 1 : 0;
    }

    public int getClaimedIndex() {
        return isFinished() ? 0 : -1;
    }

    @Override
    public boolean isReached() {
        return isClaimable() || isCompleted() || getClaimedIndex() >= 0;
    }

    @Override
    public void claim() {
        AchieveManager.getInstance().claim(this);
    }
}
