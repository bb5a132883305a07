/*
 * load posts to the main thread, destroys any earlier AdView, builds a 300x250 AdMob view and
 * records the time the ad loads. show also posts to the main thread and either puts the view on
 * screen with a timed close, or closes at once. The handler and closeRunnable schedule the SHOW_MS
 * close; close and destroy cancel it. Each path through show ends in onAdClosed, either at once or
 * after SHOW_MS, unless destroy cancels the timer first. destroy sends no closed event.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.banner.AdViewListener;
import com.minovex.adsdk.adsdk_lib.impl.error.AdmobErrorConverter;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;

/**
 * Splash ad drawn into the splash container: an AdMob medium rectangle view. It stays for
 * SHOW_MS after it is put on screen and then reports closed; a loaded ad older than EXPIRE_MS
 * reports expired instead of showing.
 */
public class SplashAdLoader {

    /**
     * 3000 ms, so the ad stays on screen for 3 seconds.
     */
    static final long SHOW_MS = 3000L;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    static final long EXPIRE_MS = 30 * 60 * 1000L;

    private final Context context;
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private AdView adView;
    /**
     * Zero means no ad is loaded. Each load resets it, and onAdLoaded sets it to the wall-clock
     * time.
     */
    private long loadedAt;
    private boolean showing;

    /**
     * A single instance, so removeCallbacks can cancel exactly the close that was posted.
     */
    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public SplashAdLoader(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        // AdMob views must be created and loaded on the main thread.
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                loadView();
            }
        });
    }

    private void loadView() {
        if (adView != null) {
            adView.destroy();
        }
        // Reset so the earlier ad's time cannot make show treat the new, still-loading view as
        // ready.
        loadedAt = 0;
        adView = new AdView(context);
        adView.setAdSize(new AdSize(300, 250));
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedAt = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    // The error code is passed on unchanged, together with the converted message.
                    listener.onAdFailedToLoad(AdmobErrorConverter.getErrorMessage(errorCode), errorCode);
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Puts the loaded ad into the container view; without a container (or a loaded ad) the splash
     * ends at once with a close.
     */
    public void show(final View container) {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                showIn(container);
            }
        });
    }

    private void showIn(View container) {
        // With nothing loaded, or a container that is not a ViewGroup, the splash ends at once
        // with no shown event.
        if (adView == null || loadedAt == 0 || !(container instanceof ViewGroup)) {
            close();
            return;
        }
        // If the ad loaded at T and show runs at T + 31 min, then 1,860,000 > 1,800,000, so it
        // reports expired and closes instead.
        if (System.currentTimeMillis() - loadedAt > EXPIRE_MS) {
            if (listener != null) {
                listener.onAdExpired();
            }
            close();
            return;
        }
        ViewGroup group = (ViewGroup) container;
        // The view is detached from any earlier container, because it can have only one parent.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        group.addView(adView);
        showing = true;
        if (listener != null) {
            listener.onAdShown();
        }
        // Closes the ad after SHOW_MS unless close or destroy runs first.
        handler.postDelayed(closeRunnable, SHOW_MS);
    }

    private void close() {
        // Cancels a pending timer, so a close reached through another show call leaves no earlier
        // timer to send a second onAdClosed.
        handler.removeCallbacks(closeRunnable);
        showing = false;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Releases the view without a closed event; since adView becomes null, a later show closes at
     * once.
     */
    public void destroy() {
        handler.removeCallbacks(closeRunnable);
        showing = false;
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }
}
