package com.minovex.data.userachieve;

/**
 * A task made of several stages, each with its own threshold and reward.
 */
public interface IPeriodAchieveTask {

    /**
     * Which stage a text or reward is asked for: the stage being worked on, the last reached one,
     * the first reached but unclaimed one, or the last claimed one.
     */
    enum PeriodType {
        Current,
        Reached,
        ToBeClaim,
        Claimed
    }

    /**
     * Reward of the stage at index, 0 outside the stages.
     */
    int getPeriodReward(int index);
}
