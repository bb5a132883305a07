package com.minovex.business.library.banner.bean;

/**
 * The daily gift banner. Once today's gift is claimed it shows countdown, the time left until the
 * next gift, refreshed by the library on every tick of its date watcher.
 */
public class GiftBannerBean extends LocalBannerBean {

    public String countdown;

    /**
     * The subtitle goes in link and the background picture in priority, as for the other local
     * banners.
     */
    public GiftBannerBean(String title, String subtitle, int imageRes, BannerType type) {
        super(title, subtitle, imageRes, type);
    }
}
