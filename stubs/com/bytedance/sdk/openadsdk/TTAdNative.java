// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): ad loading. Loads succeed at once (on the main thread).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.minovex.stubads.PlainAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads with no network request and never calls onError, unlike Pangle, which can report a
 * failed load. Each express load hands back Math.max(1, adCount) ads, so an ad count of 0 still
 * gives one ad.
 */
public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                PlainAds.log("Pangle reward loaded " + adSlot.getCodeId());
                TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        loadExpressAd("banner", adSlot, listener);
    }

    /** A native express (feed) ad; the same plain view as a banner. */
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        loadExpressAd("native", adSlot, listener);
    }

    /** An express interstitial; show it with TTNativeExpressAd.showInteractionExpressAd. */
    public void loadInteractionExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        loadExpressAd("interaction", adSlot, listener);
    }

    private void loadExpressAd(final String kind, final AdSlot adSlot, final NativeExpressAdListener listener) {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                PlainAds.log("Pangle " + kind + " loaded " + adSlot.getCodeId());
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, adSlot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }
}
