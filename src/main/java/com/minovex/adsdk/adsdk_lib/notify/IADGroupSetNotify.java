package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Callbacks of a group set. The String argument is the id of the task that raised the event.
 */
public interface IADGroupSetNotify {

    void OnAdClicked(String taskId);

    void OnAdClosed(String taskId);

    void OnAdLeavingApplication(String taskId);

    void OnAdLoad(String taskId);

    void OnAdGroupLoad(String taskId);

    void OnAdLoadFailed();

    void OnAdShow(String taskId);

    void OnAdTryRefresh();
}
