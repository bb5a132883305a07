package com.yd.sdk.m233ad.tt;

/**
 * Banner anchor. TTBanner applies only TOP_MID and BOTTOM_MID; other values add no placement rule.
 */
public enum BannerLayout {
    /**
     * 顶部居中
     */
    TOP_MID,
    /**
     * 底部居中
     */
    BOTTOM_MID,
    /**
     * 左上
     */
    LEFT_TOP,
    /**
     * 左下
     */
    LEFT_BOTTOM,
    /**
     * 中间
     */
    MID,
    /**
     * 右上
     */
    RIGHT_TOP,
    /**
     * 右下
     */
    RIGHT_BOTTOM,
    /**
     * 右中
     */
    RIGHT_MID,
    /**
     * 左中
     */
    LEFT_MID
}
