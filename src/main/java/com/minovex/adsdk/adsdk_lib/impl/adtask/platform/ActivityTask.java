/*
 * Wraps an AsdkAdapter in the AdTask lifecycle. The constructor builds the adapter against the
 * registry's activity, or against a PlaceholderActivity when the registry has none. It then
 * registers a listener that forwards the adapter's banner callbacks into this task. Those
 * callbacks move the base state through markLoaded, markFailed, markImpression, markClicked and
 * markClosed, while start, show, resume and destroy calls flow the other way into the adapter.
 * onDestroy detaches the listener and drops the adapter, so every later call that checks for a
 * null adapter does nothing.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.adplatform.PlaceholderActivity;
import com.minovex.adsdk.adsdk_lib.adplatform.asdk.AsdkAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerAdListener;
import com.minovex.adsdk.adsdk_lib.impl.banner.BaseBanner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class ActivityTask extends AdTask {
    AsdkAdapter adapter;
    /**
     * -1 before any show and after a close, 1 once a show call has reached the adapter, and 0
     * after the next onResume that follows a show.
     */
    int displayState = -1;
    /**
     * Keeps markImpression to once per display; onAdClosed clears it so the next display can
     * report again.
     */
    boolean started = false;
    long threadId = 0;

    public ActivityTask(AdPlatformRegistry adPlatformRegistry, String str, BaseBanner baseBanner) {
        Activity activity = adPlatformRegistry.getActivity();
        // With no activity from the registry, a PlaceholderActivity initialised with the
        // application and context is used, so the adapter always receives a non-null Activity.
        if (activity == null) {
            PlaceholderActivity placeholderActivity = new PlaceholderActivity();
            placeholderActivity.init(AdListener2.getApplication(), AdListener2.getContext());
            activity = placeholderActivity;
        }
        this.adapter = new AsdkAdapter(activity, str, baseBanner);
        this.threadId = Thread.currentThread().getId();
        // The listener is registered at construction, so callbacks are forwarded from the moment
        // the adapter exists.
        setListener(true);
    }

    private void setListener(boolean z) {
        AsdkAdapter asdkAdapter = this.adapter;
        if (asdkAdapter == null) {
            return;
        }
        if (z) {
            // Each callback calls the outer task's method of the same name; onAdReward is empty,
            // so a reward causes no state change.
            asdkAdapter.setListener(new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    ActivityTask.this.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(String str, int i) {
                    ActivityTask.this.onAdFailedToLoad(str, i);
                }

                @Override
                public void onAdImpression() {
                    ActivityTask.this.onAdImpression();
                }

                @Override
                public void onAdClosed() {
                    ActivityTask.this.onAdClosed();
                }

                @Override
                public void onAdClicked() {
                    ActivityTask.this.onAdClicked();
                }

                @Override
                public void onAdReward() {
                }
            });
        } else {
            // Passing null detaches this task, so the adapter's later callbacks are no longer
            // forwarded here.
            asdkAdapter.setListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AsdkAdapter asdkAdapter = this.adapter;
        if (asdkAdapter != null) {
            asdkAdapter.onStart();
        }
    }

    @Override
    public void showAd(Activity activity) {
        // A null activity skips everything, including the base showAd and markShown.
        if (activity != null) {
            super.showAd(activity);
            AsdkAdapter asdkAdapter = this.adapter;
            if (asdkAdapter != null) {
                // markShown fires only when the adapter still exists, and displayState is set
                // before the adapter is asked to show.
                this.displayState = 1;
                asdkAdapter.showAd(activity, null);
                super.markShown();
            }
        }
    }

    @Override
    public void showAdIn(ViewGroup viewGroup) {
        if (viewGroup != null) {
            super.showAdIn(viewGroup);
            AsdkAdapter asdkAdapter = this.adapter;
            if (asdkAdapter != null) {
                this.displayState = 1;
                // Follows the same path as showAd but passes the container, with null for the
                // activity.
                asdkAdapter.showAd(null, viewGroup);
                super.markShown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AsdkAdapter asdkAdapter = this.adapter;
        if (asdkAdapter != null) {
            // Only the shown state 1 moves to 0; -1 and 0 are left as they are.
            if (this.displayState == 1) {
                this.displayState = 0;
            }
            asdkAdapter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared and the adapter destroyed before the reference is nulled, so
        // later calls on this task skip the adapter.
        setListener(false);
        AsdkAdapter asdkAdapter = this.adapter;
        if (asdkAdapter != null) {
            asdkAdapter.onDestroy();
        }
        this.adapter = null;
    }

    public void setMuted(boolean z) {
        AsdkAdapter asdkAdapter = this.adapter;
        if (asdkAdapter != null) {
            asdkAdapter.setMuted(z);
        }
    }

    public void onAdLoaded() {
        // A load callback outside Requesting, such as a second onAdLoaded after the task has moved
        // on, is only logged and does not mark the task loaded.
        if (this.state != IADTask.ADTask_State.Requesting) {
            StringBuilder sb = new StringBuilder();
            sb.append("warning....");
            sb.append(getName());
            sb.append("[");
            sb.append(((Integer) getRequestId()).intValue());
            sb.append("] 回调OnAdLoaded while state != ADTask_State.Requesting");
            AdLog.log(sb.toString());
            return;
        }
        super.markLoaded("");
    }

    public void onAdFailedToLoad(String str, int i) {
        // Only a failure that arrives while already in E_FAIL is ignored; a failure in any other
        // state, even after a load, reaches markFailed.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            StringBuilder sb = new StringBuilder();
            sb.append("warning....");
            sb.append(getName());
            sb.append("[");
            sb.append(((Integer) getRequestId()).intValue());
            sb.append("] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            AdLog.log(sb.toString());
            return;
        }
        super.markFailed(str, i);
    }

    public void onAdImpression() {
        startOnce();
    }

    private void startOnce() {
        if (!this.started) {
            this.started = true;
            super.markImpression();
        }
    }

    public void onAdClicked() {
        // A click with no earlier impression callback records the impression first, so within a
        // display markImpression comes before markClicked.
        startOnce();
        super.markClicked("");
    }

    public void onAdClosed() {
        // Resetting both fields before markClosed lets the next display report a fresh impression.
        this.started = false;
        this.displayState = -1;
        super.markClosed("");
    }
}
