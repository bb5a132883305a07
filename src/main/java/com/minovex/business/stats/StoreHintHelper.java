package com.minovex.business.stats;

import android.content.Context;
import android.os.Handler;

import com.minovex.common.util.GooglePlayUtils;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

public class StoreHintHelper {
    private Runnable hideRunnable;

    /**
     * Opens the app's Play Store page and shows the comment hint 1500 ms after the call when
     * Google Play is available. Otherwise it shows the unavailable error at once, even with a null
     * handler.
     */
    public void showStoreHint(Context context, int stars, Handler handler) {
        if (GooglePlayUtils.isGooglePlayAvailable(context)) {
            GooglePlayUtils.openUrl(context, "market://details?id=" + context.getPackageName());
            if (handler != null) {
                if (hideRunnable == null) {
                    hideRunnable = StoreHintHelper::showCommentHint;
                } else {
                    // The earlier post is removed first, so repeated calls leave one pending hint
                    // and restart the delay.
                    handler.removeCallbacks(hideRunnable);
                }
                handler.postDelayed(hideRunnable, 1500);
            }
        } else {
            ToastUtils.showToast(R.string.pbn_err_msg_google_play_not_available);
        }
    }

    private static void showCommentHint() {
        ToastUtils.showToast(R.string.pbn_toast_hint_comment_in_play_store);
    }

    /**
     * Does nothing if no hint was ever scheduled or the handler is null.
     */
    public void cancel(Handler handler) {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }
}
