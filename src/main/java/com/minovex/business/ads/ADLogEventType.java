package com.minovex.business.ads;

/**
 * Events AdEventLogger can map to analytics entries (BaseAdHandler callbacks plus Start and
 * OnAdShowFailed, which the handler raises itself).
 */
public enum ADLogEventType {
    Start,
    OnAdShow,
    OnAdClicked,
    OnAdClosed,
    OnAdLeavingApplication,
    OnAdLoad,
    OnAdGroupLoad,
    OnAdLoadFailed,
    OnAdShowFailed,
    OnAdTryRefresh,
    OnADRewarded
}
