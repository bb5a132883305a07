package com.minovex.adsdk.adsdk_lib.notify;

/**
 * The tasks of one placement. Tasks are told of status changes; S_FALSE means the group has no
 * loaded ad any more (e.g. after one was shown), S_OK that one task has an ad ready.
 */
public interface IADGroup {

    enum ADGroup_Status {
        None,
        Requesting,
        S_OK,
        S_FALSE
    }

    /**
     * Starts a new request round once the current one has finished.
     */
    void RefreshAD();
}
