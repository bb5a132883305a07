/*
 * Ad platforms the SDK knows; None and Other cover missing and unmatched names.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * 广告平台
 */
public enum ADPlatform {
    None,
    AdMob,
    FaceBook,
    Unity,
    AppLovin,
    Vungle,
    AdColony,
    ChartBoost,
    IronSource,
    Gsdk,
    asdk,
    MoPub,

    Other
}
