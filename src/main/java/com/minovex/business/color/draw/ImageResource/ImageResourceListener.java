package com.minovex.business.color.draw.ImageResource;

import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;

/**
 * Receives the outcome of one picture's resource load from DownloadProgressManager. Callbacks
 * arrive on the main thread; a listener set after the load ended gets the kept outcome at once.
 */
public interface ImageResourceListener {
    /** A load started (or nothing is known yet when the listener is set). */
    void onLoadStart();

    /** The load failed; the throwable is null when the failure is replayed to a later listener. */
    void onLoadFailed(Throwable throwable);

    /** All files of the picture are in place; info carries the decoded picture data. */
    void onLoadReady(DownloadInfo info);

    /** Download progress on a 0..20 scale. */
    void onProgress(int progress);
}
