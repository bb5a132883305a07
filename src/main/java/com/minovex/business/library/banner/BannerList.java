package com.minovex.business.library.banner;

import com.minovex.business.library.banner.bean.BannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the library banner, in display order.
 */
public class BannerList {

    private final List<BannerBean> banners = new ArrayList<>();

    public void add(BannerBean banner) {
        if (banner != null) {
            banners.add(banner);
        }
    }

    public List<BannerBean> getBanners() {
        return banners;
    }

    /**
     * The first local banner of this kind, or null.
     */
    public LocalBannerBean findBanner(LocalBannerBean.BannerType type) {
        for (BannerBean banner : banners) {
            if (banner instanceof LocalBannerBean && ((LocalBannerBean) banner).type == type) {
                return (LocalBannerBean) banner;
            }
        }
        return null;
    }
}
