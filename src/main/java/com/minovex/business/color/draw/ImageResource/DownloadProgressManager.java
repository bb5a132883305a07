/*
 * Holds the state of the current image load and relays it to one ImageResourceListener, alongside
 * analytics calls to PicLoadAnalyzer. ImageResourcePreloader drives it: reset at each new load,
 * then onDownloadReady or onError with a DownloadInfo. The last info is kept so that setListener
 * can replay the outcome to a listener attached after the load ended.
 */
package com.minovex.business.color.draw.ImageResource;

import com.minovex.analyze.PicLoadAnalyzer;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;

public class DownloadProgressManager {
    private volatile static DownloadProgressManager instance;

    public static DownloadProgressManager getInstance() {
        if (instance == null) {
            synchronized (DownloadProgressManager.class) {
                if (instance == null) {
                    instance = new DownloadProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener at a time; setting a new one replaces the old without notifying it.
     */
    private ImageResourceListener listener;
    /**
     * Outcome of the last load; null while a load is pending or after reset or removeListener.
     */
    private DownloadInfo info;
    private int currentTotal;
    private int currentDone;
    private int previousTotal;
    private int previousDone;

    public void reset() {
        PicLoadAnalyzer.getInstance().onLoadPicStart();
        if (listener != null) {
            listener.onLoadStart();
        }
        if (info != null) {
            info = null;
        }
        currentTotal = 0;
        currentDone = 0;
        previousTotal = 0;
        previousDone = 0;
    }

    public void onError(Throwable throwable, DownloadInfo info) {
        this.info = info;
        if (listener != null) {
            listener.onLoadFailed(throwable);
        }
    }

    public void onDownloadReady(DownloadInfo info) {
        this.info = info;
        if (listener != null) {
            listener.onLoadReady(info);
        }
    }

    /**
     * Type 1 updates the previous pair and any other value updates the current pair; the reported
     * value is their combined ratio scaled by 20, e.g. previous 5 of 10 and current 0 of 10 gives
     * 5*20/20 = 5. Integer division truncates, zero totals give 0, and nothing is stored while no
     * listener is set.
     */
    public void updateProgress(int done, int total, int downloadType) {
        if (listener != null) {
            if (downloadType == 1) {
                previousTotal = total;
                previousDone = done;
            } else {
                currentTotal = total;
                currentDone = done;
            }

            int sumTotal = currentTotal + previousTotal;
            int per = sumTotal == 0 ? 0 : (currentDone + previousDone) * 20 / sumTotal;
            listener.onProgress(per);
        }
    }

    /**
     * Null is ignored. A completed info replays onLoadReady, a cancelled one onLoadFailed(null),
     * and no info onLoadStart; an info that is neither completed nor cancelled gets no call.
     */
    public void setListener(ImageResourceListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        if (info != null) {
            if (info.getCompleted()) {
                this.listener.onLoadReady(info);
            } else if (info.getCancelled()) {
                this.listener.onLoadFailed(null);
            }
        } else {
            this.listener.onLoadStart();
        }
    }

    /**
     * Only the registered instance is removed, and its info goes with it, so the next listener is
     * sent onLoadStart.
     */
    public void removeListener(ImageResourceListener listener) {
        if (this.listener != null &&
                listener == this.listener) {
            this.listener = null;
            info = null;
        }
    }

    public void pauseTracking() {
        PicLoadAnalyzer.getInstance().onPicLoadIdle();
    }

    public void stopTracking() {
        PicLoadAnalyzer.getInstance().onPicDownloaded(false);
    }

    public void startTracking() {
        PicLoadAnalyzer.getInstance().onPicDownloaded(true);
    }
}
