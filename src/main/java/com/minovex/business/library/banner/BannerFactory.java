/*
 * Builds the ordered list of pages for the library banner carousel: a gift page always comes
 * first, then an optional daily-hints page chosen by an A/B value. createGiftBanners then appends
 * one page per served BannerItem after them. Strings come from the application instance rather
 * than from a caller's context, so both methods can run without a view.
 */
package com.minovex.business.library.banner;

import android.content.Context;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.library.banner.bean.DailyHintWaitBannerBean;
import com.minovex.business.library.banner.bean.DataBannerBean;
import com.minovex.business.library.banner.bean.DailyHintsBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.data.banner.BannerData;
import com.minovex.data.banner.BannerItem;
import com.tapgames.coloringtap.R;

public class BannerFactory {
    /**
     * The default banners (gift, then the daily-hint one of the A/B value), then one page per
     * served banner.
     */
    public static BannerList createGiftBanners(BannerData bannerData) {
        BannerList banners = createDefaultBanners();
        // getData() is iterated directly, so bannerData and its list must be non-null, and served
        // pages always come after the default ones.
        for (BannerItem item : bannerData.getData()) {
            banners.add(new DataBannerBean(item));
        }
        return banners;
    }


    public static BannerList createDefaultBanners() {
        BannerList banners = new BannerList();
        Context context = App.getInstance();
        banners.add(new GiftBannerBean(context.getString(R.string.pbn_main_banner_title_gift),
                context.getString(R.string.pbn_main_banner_title_gitf_txt), R.drawable.img_banner_background, LocalBannerBean.BannerType.GIFT));
        // The A/B value defaults to "a". Only "b" (fixed hint page) or "c" (wait/claim page) adds
        // a second page; any other value leaves the list holding just the gift page.
        String getdailyhints = ABTestManager.getInstance().getString("getdailyhints", "a");
        if ("b".equals(getdailyhints)) {
            banners.add(new DailyHintsBannerBean(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints), R.drawable.img_banner_background));
        } else if ("c".equals(getdailyhints)) {
            banners.add(new DailyHintWaitBannerBean(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints), R.drawable.img_banner_background));
        }
        return banners;
    }
}
