/*
 * A local banner of type DAILYHINTS_B that also carries a hint count, which starts at zero.
 */
package com.minovex.business.library.banner.bean;

public class DailyHintsBannerBean extends LocalBannerBean {
    public int hintCount = 0;

    public DailyHintsBannerBean(String title, String link, int priority) {
        super(title, link, priority, BannerType.DAILYHINTS_B);
    }
}
