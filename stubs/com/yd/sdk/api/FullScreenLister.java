// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): full-screen video
// callbacks given to AdApi.showFullVideo.
package com.yd.sdk.api;

public interface FullScreenLister {
    void OnFullScreenFail();

    void OnFullScreenClose();
}
