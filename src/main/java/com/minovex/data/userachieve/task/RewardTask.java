/*
 * Base for single-stage tasks with one threshold, periodLimit, and one reward, both parsed from
 * the periods and rewards strings. Subclasses report totals through advanceTo. The task is
 * claimable once progress reaches the limit, and stays claimable until complete sets finished and
 * calls onComplete so the subclass can persist the claim.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.store.StoreUtil;

import org.json.JSONObject;

public abstract class RewardTask extends AchieveTask {
    protected int rewardAmount = 0;
    protected int periodLimit = 0;
    boolean finished = false;
    int progress = 0;

    public RewardTask(String taskId) {
        super(taskId);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isClaimable() {
        // Example: with limit 3, progress 3 is claimable until finished; with limit 0 it is
        // claimable from the start.
        return !finished && progress >= periodLimit;
    }

    // Returns true when this update crosses the period limit.
    protected boolean advanceTo(int nextProgress) {
        int oldProgress = progress;
        progress = nextProgress;
        // Example: with limit 3, going from 2 to 4 returns true, and a later step from 4 to 5
        // returns false.
        return oldProgress < periodLimit && nextProgress >= periodLimit;
    }

    @Override
    public void complete() {
        finished = true;
        onComplete();
    }

    @Override
    protected int getCurrentReward() {
        return getReward();
    }

    protected void setFinished(boolean value) {
        finished = value;
    }

    @Override
    protected boolean parseConfig(JSONObject js) {
        String reward = JsonUtil.optString(js, "rewards", "");
        if (reward.equals("")) {
            return false;
        }
        String period = JsonUtil.optString(js, "periods", "");
        if (period.equals("")) {
            return false;
        }
        // Each string is read as a single number with a default of 0.
        periodLimit = StoreUtil.parseInt(period, 0);
        rewardAmount = StoreUtil.parseInt(reward, 0);
        return true;
    }

    @Override
    public int getReward() {
        return getRewardAmount();
    }

    protected int getRewardAmount() {
        return rewardAmount;
    }

    protected int getPeriodLimit() {
        return periodLimit;
    }

    @Override
    public void fillProgressRange(IntHolder from, IntHolder to) {
        int toV = Math.max(progress, 0);
        int maxV = Math.max(periodLimit, 1);
        // Example: limit 3 with progress 5 yields 3 and 3; a limit of 0 still reports a maximum of
        // 1.
        toV = toV > maxV ? maxV : toV;
        if (from != null) {
            from.value = toV;
        }
        if (to != null) {
            to.value = maxV;
        }
    }

    @Override
    public int getProgress() {
        return Math.max(progress, 0);
    }

    @Override
    public boolean isCompleted() {
        // Zero progress never counts as completed here, even when the limit is 0.
        return finished || (progress > 0 && progress >= periodLimit);
    }

    protected void onComplete() {
    }
}
