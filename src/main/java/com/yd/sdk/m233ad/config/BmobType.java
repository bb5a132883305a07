/*
 * Channel choices returned by BmobMgr's routing, plus the "1" string that enables debug toasts.
 */
package com.yd.sdk.m233ad.config;

/**
 * 广告sdk 类型
 */
public enum BmobType {
    /**
     * 关闭
     */
    BMOBTYPE_NONE,
    /**
     * 233
     */
    BMOBTYPE_META,
    /**
     * 穿山甲
     */
    BMOBTYPE_CSJ,
    ;

    public static Integer AD_Switch_OPEN = 1;
    public static String AD_Switch_OPEN2 = "1";

}
