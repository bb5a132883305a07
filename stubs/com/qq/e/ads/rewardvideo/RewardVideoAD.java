// Stand-in for the Tencent GDT ad SDK (not served by any registry): the rewarded video. A load succeeds at once
// (on the main thread, load and cached); showAD() puts a plain "GDT Ad" view over the current activity and reports
// show, expose, click, complete, reward and close.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.minovex.stubads.PlainAds;

public class RewardVideoAD {
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        PlainAds.track(context);
    }

    public void loadAD() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                shown = false;
                PlainAds.log("GDT reward loaded " + posId);
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** Milliseconds of SystemClock.elapsedRealtime() after which the ad may not be shown. */
    public long getExpireTimestamp() {
        return SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        PlainAds.showFullScreen(PlainAds.currentActivity(), "GDT Ad", true, new PlainAds.Events() {
            @Override
            public void onShown() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void onClicked() {
                listener.onADClick();
            }

            @Override
            public void onRewarded() {
                listener.onVideoComplete();
                listener.onReward();
            }

            @Override
            public void onClosed() {
                listener.onADClose();
            }
        });
    }
}
