package com.minovex.adsdk.adsdk_lib.notify;

/**
 * One ad source (platform + unit id) inside a group set.
 */
public interface IADTask {

    enum ADTask_State {
        None,
        Requesting,
        S_OK,
        E_FAIL
    }

    ADPlatform GetADPlatform();
}
