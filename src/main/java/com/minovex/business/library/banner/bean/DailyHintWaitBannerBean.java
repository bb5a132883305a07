package com.minovex.business.library.banner.bean;

/**
 * Daily free hints banner of the "c" variant (claim, then wait for the next ones). claimed
 * switches it from the claim button to the wait title with waitTime; showPlan and planText carry
 * the plan text the free-hint controller reports.
 */
public class DailyHintWaitBannerBean extends LocalBannerBean {

    public boolean showPlan;

    public String planText;

    public boolean claimed;

    public int waitTime;

    public DailyHintWaitBannerBean(String title, String message, int imageRes) {
        super(title, message, imageRes, BannerType.DAILYHINTS_C);
    }
}
