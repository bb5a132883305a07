/*
 * A banner backed by a BannerItem from the data layer, held unchanged.
 */
package com.minovex.business.library.banner.bean;

import com.minovex.data.banner.BannerItem;

public class DataBannerBean extends BannerBean {
    public final BannerItem data;

    public DataBannerBean(BannerItem data) {
        this.data = data;
    }
}
