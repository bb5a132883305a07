/*
 * Gives fixed names to the view ids of the ad layouts: the native ad asset views, which the AdMob
 * and MoPub renderers look up by these names, and the banner, splash and choices containers.
 */
package com.minovex.adsdk.adsdk_lib;

import com.tapgames.coloringtap.R;

public final class AdResources {

    public static final class AdIds {
        public static final int adParent = R.id.ad_parent;
        public static final int adMediaView = R.id.ad_media_view;
        public static final int adIconImg = R.id.ad_icon_img;
        public static final int adTitleTv = R.id.ad_title_tv;
        public static final int adDescTv = R.id.ad_desc_tv;
        public static final int adBtn = R.id.ad_btn;
        public static final int adBanner = R.id.banner_ad_container;
        public static final int adSplash = R.id.splash_ad_container;
        public static final int adChoicesTv = R.id.ad_choices_img;
        public static final int adChoices = R.id.ad_choices_container;
    }
}
