/*
 * Public-field holder of plan times and four HintQuota buckets. The constructor sets only the
 * quotas, so the times and cooldown stay 0 until assigned.
 */
package com.minovex.business.freeHint.model;

public class HintPlanConfig {

    public long startTime;
    public long endTime;
    public long lastRefresh;
    public long nextRefresh;

    public long cooldown;


    public HintQuota dailyQuota;
    public HintQuota weeklyQuota;
    public HintQuota monthlyQuota;
    public HintQuota bonusQuota;

    public HintPlanConfig(HintQuota dailyQuota, HintQuota weeklyQuota, HintQuota monthlyQuota, HintQuota bonusQuota) {
        this.dailyQuota = dailyQuota;
        this.weeklyQuota = weeklyQuota;
        this.monthlyQuota = monthlyQuota;
        this.bonusQuota = bonusQuota;
    }
}
