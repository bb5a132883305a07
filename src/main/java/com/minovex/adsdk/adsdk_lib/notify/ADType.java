package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Ad types. The ordinal order is relied on: BaseAdHandler.adType holds these ordinals
 * (1 banner, 2 interstitial, 3 reward) and AdGroupUtils compares with Banner.ordinal().
 */
public enum ADType {
    None,
    Banner,
    Interstitial,
    Reward,
    Native,
    Splash
}
