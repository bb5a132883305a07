package com.minovex.adsdk.adsdk_lib.adplatform;

/**
 * Init state of one platform SDK, kept by AdPlatformInitializer.
 */
public enum ADPlatformSDKInitState {
    None,
    Initializing,
    Success,
    Failure
}
