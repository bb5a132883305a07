/*
 * Base for tasks split into ordered periods, each with an end threshold and a reward, parsed from
 * comma-separated periods and rewards strings. Subclasses feed a running total to setProgress,
 * which maps it to reachedCount, the position of the first period end not yet exceeded. complete
 * claims one period at a time through claimedIndex and calls onProgressChanged so the subclass can
 * persist it. The periods from claimedIndex+1 to reachedCount-1 are claimable, and the text,
 * reward and progress-range helpers derive from these two counters.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.store.StoreUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PeriodTask extends AchieveTask implements IPeriodAchieveTask {
    /**
     * Set only by setProgress, from findPeriodIndex; ranges from 0 to getPeriodCount().
     */
    private int reachedCount = 0;

    /**
     * setPeriod changes both lists together, so index i of each describes period i.
     */
    ArrayList<Integer> periodEnds = new ArrayList<>();
    ArrayList<Integer> periodRewards = new ArrayList<>();

    // [0, claimedIndex] is claimed.
    int claimedIndex = -1;
    int progress = 0;

    private int resolvePeriodIndex(PeriodType type) {
        // Current clamps reachedCount to the last period, Reached is reachedCount-1, ToBeClaim is
        // the first claimable period (or -1), Claimed is claimedIndex, and any other type gives
        // -1.
        int index;
        if (type == PeriodType.Current) {
            index = getCurrentIndex();
        } else if (type == PeriodType.Reached) {
            index = getReachedIndex();
        } else if (type == PeriodType.ToBeClaim) {
            IntHolder claimedPairFrom = new IntHolder();
            getClaimableCount(claimedPairFrom, null);
            index = claimedPairFrom.value;
        } else {
            index = type == PeriodType.Claimed ? claimedIndex : -1;
        }
        return index;
    }

    public PeriodTask(String taskId) {
        super(taskId);
    }

    public String getPeriodText(PeriodType type) {
        int index = resolvePeriodIndex(type);
        // The index is clamped into the period range; with no periods, formatPeriodText still
        // returns an empty string.
        if (index < 0) {
            index = 0;
        } else if (index >= getPeriodCount()) {
            index = getPeriodCount() - 1;
        }
        return formatPeriodText(index);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    public String formatPeriodText(int index) {
        if (index < 0 || index >= getPeriodCount()) {
            return "";
        }
        // The parent's subtitle serves as a format template filled with the period's end value;
        // this class's own getSubtitle returns empty.
        return String.format(super.getSubtitle(), getPeriodEnd(index));
    }

    @Override
    public String getHint() {
        return "";
    }

    public String getPeriodTextFor(PeriodType type) {
        return formatPeriodTextFor(resolvePeriodIndex(type));
    }

    public String formatPeriodTextFor(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= getPeriodCount()) {
            index = getPeriodCount() - 1;
        }
        // Same pattern, using the parent's hint as the template; with no periods, getPeriodEnd(-1)
        // supplies 0.
        return String.format(super.getHint(), getPeriodEnd(index));
    }

    public int getCurrentPeriodEnd() {
        int index = getCurrentIndex();
        Integer value = periodEnds.get(index);
        return value == null ? 0 : value;
    }

    @Override
    public boolean isFinished() {
        // Once the last period is claimed, the current index stays at that last period, so this
        // keeps returning true.
        return isIndexClaimed(getCurrentIndex());
    }

    public int getCurrentIndex() {
        if (reachedCount < 0) {
            return 0;
        }
        // Example: with periods 5,10,20, progress 12 gives reachedCount 2 and current index 2;
        // progress 25 gives 3, which is clamped to 2.
        return Math.min(reachedCount, getPeriodCount() - 1);
    }

    public int getReachedIndex() {
        return reachedCount - 1;
    }

    public boolean isIndexClaimed(int index) {
        return index >= 0 && index <= claimedIndex;
    }

    @Override
    public int getClaimableCount(IntHolder from, IntHolder to) {
        if (!isClaimable()) {
            if (from != null) {
                from.value = -1;
            }
            if (to != null) {
                to.value = -1;
            }
            return 0;
        }
        // Example: claimedIndex 0 and reachedCount 3 give from 1, to 2 and a count of 2; when
        // nothing is claimable, both holders get -1 and the count is 0.
        int start = claimedIndex + 1;
        int end = reachedCount - 1;
        if (from != null) {
            from.value = start;
        }
        if (to != null) {
            to.value = end;
        }
        if (start == -1 || end == -1) {
            return 0;
        }
        return end - start + 1;
    }

    private int findPeriodIndex(int prog) {
        // Returns the first index whose end is greater than prog, or the list size; e.g. ends 5,10
        // with prog 10 yields 2.
        int len = periodEnds.size();
        for (int i = 0; i < len; i++) {
            if (prog < periodEnds.get(i)) {
                return i;
            }
        }
        return len;
    }

    @Override
    public boolean isCompleted() {
        int lastIndex = getPeriodCount() - 1;
        // Completed when the last period is claimed or progress has reached the last end; progress
        // must be positive for the second test, so zero progress never completes by that route.
        return claimedIndex >= lastIndex || (progress > 0 && progress >= getPeriodEnd(lastIndex));
    }

    // Returns true when the reached period changes.
    protected boolean setProgress(int newProgress) {
        // Progress is stored even when it drops; e.g. with ends 5,10, going from 4 to 7 moves
        // reachedCount from 0 to 1 and returns true, while 7 to 8 returns false.
        progress = newProgress;
        int oldIndex = reachedCount;
        reachedCount = findPeriodIndex(newProgress);
        return reachedCount != oldIndex;
    }

    public int getPeriodCount() {
        return periodEnds.size();
    }

    @Override
    public int getClaimedIndex() {
        return claimedIndex;
    }

    protected void setClaimedIndex(int index) {
        claimedIndex = index;
    }

    // Only overwrites an existing period or appends right after the last one.
    protected void setPeriod(int index, int end, int reward) {
        if (index >= periodEnds.size()) {
            if (index != periodEnds.size()) {
                return;
            }
            periodEnds.add(end);
            periodRewards.add(reward);
        } else {
            periodEnds.set(index, end);
            periodRewards.set(index, reward);
        }
    }

    @Override
    public int getReward() {
        // Reward of the current period at its clamped index; 0 when no such reward exists.
        return getPeriodReward(getCurrentIndex());
    }

    @Override
    public int getPeriodReward(int index) {
        if (index >= 0 && index < periodRewards.size()) {
            return periodRewards.get(index);
        }
        return 0;
    }

    public int getPeriodEnd(int index) {
        if (index >= 0 && index < periodEnds.size()) {
            return periodEnds.get(index);
        }
        return 0;
    }

    protected void onProgressChanged(int pe) {
    }

    @Override
    public void complete() {
        // Claims exactly one period per call and does not check isClaimable itself.
        claimedIndex++;
        onProgressChanged(claimedIndex);
    }

    @Override
    protected int getCurrentReward() {
        // The reward of the next unclaimed period, but only once that period is reached; e.g.
        // claimedIndex -1 with reachedCount 1 gives period 0's reward.
        if (claimedIndex + 1 < reachedCount) {
            return getPeriodReward(claimedIndex + 1);
        }
        return 0;
    }

    @Override
    public boolean isClaimable() {
        // True while some reached period is still unclaimed.
        return claimedIndex < reachedCount - 1;
    }

    @Override
    protected boolean parseConfig(JSONObject session) {
        String periods = JsonUtil.optString(session, "periods", "");
        if (periods.equals("")) {
            return false;
        }
        String rewards = JsonUtil.optString(session, "rewards", "");
        if (rewards.equals("")) {
            return false;
        }
        // The two lists must split to the same length or the config is rejected; each entry is
        // parsed with a default of 0, and entries are written by position.
        String[] periodArray = periods.split(",");
        String[] rewardArray = rewards.split(",");
        int pCount = periodArray.length;
        int rCount = rewardArray.length;
        if (pCount != rCount) {
            return false;
        }
        for (int i = 0; i < pCount; i++) {
            setPeriod(i, StoreUtil.parseInt(periodArray[i], 0), StoreUtil.parseInt(rewardArray[i], 0));
        }
        return true;
    }

    @Override
    public void fillProgressRange(IntHolder from, IntHolder to) {
        // from is the current progress, or the last end once completed. to is the end of the first
        // claimable period; when nothing is claimable, it is the last end if all periods are
        // claimed, else the end at index reachedCount. Example: with ends 5,10,20, progress 7 and
        // nothing claimed, reachedCount is 1 and period 0 is claimable, giving 7 and 5.
        int toV = isCompleted() ? getPeriodEnd(getPeriodCount() - 1) : Math.max(progress, 0);
        IntHolder holder = new IntHolder();
        int maxV;
        int result = getClaimableCount(holder, null);
        if (result == 0) {
            int lastIndex = getPeriodCount() - 1;
            maxV = claimedIndex >= lastIndex ? getPeriodEnd(lastIndex) : getPeriodEnd(Math.max(reachedCount, 0));
        } else {
            maxV = getPeriodEnd(holder.value);
        }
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

    private String formatProgress() {
        int toV = Math.max(progress, 0);
        // The denominator is at least 1 and the numerator is capped to it; e.g. progress 12
        // against a current end of 10 shows 10/10.
        int maxV = Math.max(getCurrentPeriodEnd(), 1);
        toV = toV > maxV ? maxV : toV;
        return toV + "/" + maxV;
    }

    @Override
    public String getDescription() {
        return super.getDescription() + "\n阶段数: " + getPeriodCount() + ", 当前: " + getCurrentIndex() + "\n实际进度: " + formatProgress() + "\n已领取阶段: " + getClaimedIndex();
    }
}
