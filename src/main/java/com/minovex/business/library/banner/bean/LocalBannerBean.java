/*
 * A banner built in the app from a title, link, priority and a type that can be changed after
 * construction. The is* helpers test that type.
 */
package com.minovex.business.library.banner.bean;

public class LocalBannerBean extends BannerBean {
    public final String title;
    public final String link;
    public final int priority;
    public BannerType type;

    public static enum BannerType {
        DAILY, FACEBOOK, GIFT, TIKTOK, OTHER, DAILYHINTS_B, DAILYHINTS_C, PURCHASE
    }

    public LocalBannerBean(String title, String link, int priority, BannerType type) {
        this.title = title;
        this.link = link;
        this.priority = priority;
        this.type = type;
    }

    /**
     * Calls equals on type, so a null type throws NullPointerException here and in the other
     * equals-based checks.
     */
    public boolean isDaily() {
        return type.equals(BannerType.DAILY);
    }

    public boolean isFacebook() {
        return type.equals(BannerType.FACEBOOK);
    }

    public boolean isGift() {
        return type.equals(BannerType.GIFT);
    }

    /**
     * Both daily-hints variants, B and C, count as daily hints.
     */
    public boolean isDailyHints() {
        return type.equals(BannerType.DAILYHINTS_B) || type.equals(BannerType.DAILYHINTS_C);
    }

    /**
     * Compares with ==, so a null type gives false here instead of throwing.
     */
    public boolean isPurchase() {
        return type == BannerType.PURCHASE;
    }
}
