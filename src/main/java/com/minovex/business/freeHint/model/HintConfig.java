/*
 * Mutable holder of hint counts and one HintQuota, read and written only through getters and
 * setters. It does no checking, so negative or inconsistent counts are stored as given. Every
 * count starts at 0 in a new instance.
 */
package com.minovex.business.freeHint.model;

public class HintConfig {
    private int hintLimit;
    private int costPerHint;

    private int adsCount;

    private int freeCount;

    /**
     * Null until setQuota is called, so callers reading getQuota must allow for null.
     */
    private HintQuota quota;

    private int rewardCount;

    private int bonusCount;

    public int getHintLimit() {
        return hintLimit;
    }

    public void setHintLimit(int hintLimit) {
        this.hintLimit = hintLimit;
    }

    public int getCostPerHint() {
        return costPerHint;
    }

    public void setCostPerHint(int costPerHint) {
        this.costPerHint = costPerHint;
    }

    public int getAdsCount() {
        return adsCount;
    }

    public void setAdsCount(int adsCount) {
        this.adsCount = adsCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public HintQuota getQuota() {
        return quota;
    }

    public void setQuota(HintQuota quota) {
        this.quota = quota;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public void setBonusCount(int bonusCount) {
        this.bonusCount = bonusCount;
    }
}
