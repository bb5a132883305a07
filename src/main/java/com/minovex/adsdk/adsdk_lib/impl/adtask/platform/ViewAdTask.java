/*
 * Ties a MoPubAdapter to the AdTask lifecycle and waits for MoPub SDK initialisation before
 * starting a load. onStart checks the initializer: while it is still initialising, the task
 * registers itself once as an init listener, and onInitFinished later either starts the adapter or
 * fails the task. When initialisation has succeeded the adapter starts at once, and any other
 * state fails the task immediately. The task is its own BannerAdListener, so the adapter's
 * callbacks drive the base state, and onDestroy detaches and drops the adapter.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MoPubSdk;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerAdListener;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.minovex.adsdk.adsdk_lib.impl.error.AdErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class ViewAdTask extends AdTask implements AdPlatformInitializer.InitListener, BannerAdListener {
    private MoPubAdapter adapter;
    /**
     * Set by the first onStart during initialisation, so repeated starts do not register the
     * listener twice.
     */
    private boolean initRequested;

    /**
     * Keeps markImpression to once per display; onAdClosed clears it.
     */
    private boolean started;

    @Override
    public boolean isPreloadable() {
        return true;
    }

    public ViewAdTask(Context context, BaseBanner baseBanner, String str) {
        this.adapter = new MoPubAdapter(context, baseBanner, str);
        // The task listens to its own adapter, so the BannerAdListener methods below receive the
        // adapter's callbacks.
        this.adapter.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ADPlatformSDKInitState initState = MoPubSdk.getInitializer().getInitState();
        // Three outcomes: Initializing defers the start, Success starts now, and any other state
        // fails with code -1.
        if (initState == ADPlatformSDKInitState.Initializing) {
            if (!this.initRequested) {
                this.initRequested = true;
                MoPubSdk.getInitializer().addInitListener(this);
            }
        } else if (initState == ADPlatformSDKInitState.Success) {
            MoPubAdapter moPubAdapter = this.adapter;
            if (moPubAdapter != null) {
                moPubAdapter.onStart();
            }
        } else {
            super.markFailed("init failed", -1);
        }
    }

    @Override
    public void onInitFinished(boolean z) {
        if (!z) {
            // Code -2 marks an init failure reported later by the initializer, while -1 in onStart
            // marks one already known at start time.
            super.markFailed("init failed", -2);
            return;
        }
        // The null check matters because onDestroy may have cleared the adapter while
        // initialisation was still pending.
        MoPubAdapter moPubAdapter = this.adapter;
        if (moPubAdapter != null) {
            moPubAdapter.onStart();
        }
    }

    @Override
    public void showAdIn(ViewGroup viewGroup) {
        if (viewGroup != null) {
            super.showAdIn(viewGroup);
            MoPubAdapter moPubAdapter = this.adapter;
            if (moPubAdapter != null) {
                moPubAdapter.showAd(null, viewGroup);
            }
            // markShown fires for any non-null container, even if the adapter has already been
            // destroyed.
            super.markShown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MoPubAdapter moPubAdapter = this.adapter;
        if (moPubAdapter != null) {
            // The listener is cleared before destroy and the reference nulled afterwards, so later
            // starts and init callbacks skip the adapter.
            moPubAdapter.setListener(null);
            this.adapter.onDestroy();
            this.adapter = null;
        }
    }

    @Override
    public void onAdLoaded() {
        // A load is accepted only in Requesting; in any other state it is logged and ignored.
        if (this.state != IADTask.ADTask_State.Requesting) {
            StringBuilder sb = new StringBuilder();
            sb.append("warning....");
            sb.append(getName());
            sb.append("[");
            sb.append(((Integer) getRequestId()).intValue());
            sb.append("] 回调AdViewDidLoad while state != ADTask_State.Requesting");
            AdLog.log(sb.toString());
            return;
        }
        super.markLoaded("");
    }

    @Override
    public void onAdFailedToLoad(String str, int i) {
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            StringBuilder sb = new StringBuilder();
            sb.append("warning....");
            sb.append(getName());
            sb.append("[");
            sb.append(((Integer) getRequestId()).intValue());
            sb.append("] 回调AdViewDidFailWithError while state == ADTask_State.E_FAIL");
            AdLog.log(sb.toString());
            return;
        }
        // Before markFailed, the code and message are converted through AdErrors and recorded on
        // the task.
        recordError(AdErrors.convert(i, str));
        super.markFailed(str, i);
    }

    @Override
    public void onAdImpression() {
        startOnce();
    }

    private void startOnce() {
        if (!this.started) {
            this.started = true;
            super.markImpression();
        }
    }

    @Override
    public void onAdClosed() {
        // Clearing the flag lets the next display report a fresh impression.
        this.started = false;
        super.markClosed("");
    }

    @Override
    public void onAdClicked() {
        // A click with no earlier impression callback counts the impression first.
        startOnce();
        super.markClicked("");
    }

    @Override
    public void onAdReward() {
    }
}
