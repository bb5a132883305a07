/*
 * Maps an ADPlatform value to the AdEventDispatcher that handles it, passing the value to that
 * dispatcher's constructor. Values without a branch get null.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdPlatformFactory {

    /**
     * Branches compare with ==, which is identity for enum constants, so a null argument matches
     * none and falls through to the null return.
     */
    public static AdEventDispatcher createPlatform(ADPlatform platform) {
        if (platform == ADPlatform.AdMob) {
            return new AdMobPlatform(platform);
        } else if (platform == ADPlatform.FaceBook) {
            return (AdEventDispatcher) (Object) ADPlatform.FaceBook;
        } else if (platform == ADPlatform.Unity) {
            return new UnityPlatform(platform);
        } else if (platform == ADPlatform.AppLovin) {
            return new AppLovinPlatform(platform);
        } else if (platform == ADPlatform.Vungle) {
            return new VunglePlatform(platform);
        } else if (platform == ADPlatform.AdColony) {
            return new AdColonyPlatform(platform);
        } else if (platform == ADPlatform.ChartBoost) {
            return new ChartBoostPlatform(platform);
        } else if (platform == ADPlatform.IronSource) {
            return new IronSourcePlatform(platform);
        } else if (platform == ADPlatform.Gsdk) {
            return new GsdkPlatform(platform);
        } else if (platform == ADPlatform.asdk) {
            return new AsdkPlatform(platform);
        } else if (platform == ADPlatform.MoPub) {
            return new MoPubPlatform(platform);
        }
        // Callers must handle null for values this factory has no branch for.
        return null;
    }

}
