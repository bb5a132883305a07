/*
 * Shows a "continue drawing" popup over the library for one unfinished picture. loadThumbnail
 * starts a ContinueDrawLoad, which fills popup, onReady and previewBitmap on the main thread and
 * then calls showContinueDraw. The popup closes either through hideRunnable after 5000 ms or
 * through a click (ContinueDrawAction, then ContinueDrawRetry). Both paths go through
 * showPopupOnce, whose cancelled flag lets only the first dismiss happen. release must be called
 * when the host goes away so that no task, timer or popup outlives it.
 */
package com.minovex.business.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.business.packs.UnlockPopup;
import com.minovex.business.self.mywork.MyWorkItem;
import com.tapgames.coloringtap.R;

import java.util.concurrent.ExecutionException;

/**
 * controller for display continue draw popup from library.
 */
class ContinueDrawController {

    /**
     * Shared with ContinueDrawLoad, which posts hideRunnable on it; release and ContinueDrawAction
     * remove that post.
     */
    Handler handler;
    /**
     * popup, onReady and previewBitmap stay null until ContinueDrawLoad.showThumbnail assigns
     * them, and showContinueDraw does nothing while the bitmap or onReady is null.
     */
    UnlockPopup popup;
    Runnable onReady;
    Bitmap previewBitmap;
    Activity activity;
    private View rootView;
    private ContinueDrawListener listener;
    /**
     * One-way switch that the first showPopupOnce or release sets and nothing resets; once it is
     * true, showContinueDraw and showPopupOnce both return at once.
     */
    private boolean cancelled;
    private boolean autoShow = true;
    private ThumbnailLoadTask loadTask;

    /**
     * Auto-hide posted 5000 ms after the thumbnail arrives; it dismisses with no follow-up action.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showPopupOnce(null);
        }
    };
    ContinueDrawController(Activity activity, View view, Handler handler, MyWorkItem item, ContinueDrawListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;
        rootView = view;
    }


    void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /**
     * load thumbnail of the color item
     */
    void loadThumbnail(String url) {
        // A cancelled AsyncTask skips onPostExecute, so only the task for the latest url can build
        // and show the popup.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ContinueDrawLoad(this, url, url);
        // The thread pool runs this load alongside other tasks instead of queueing it behind them
        // on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the load, closes any visible popup without animation, removes the timer and sets
     * cancelled so that no later result shows anything.
     */
    void release() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        dismissPopup();
        handler.removeCallbacks(hideRunnable);
        cancelled = true;
    }

    public void showContinueDrawDefault() {
        showContinueDraw(false);
    }

    /**
     * Guarded by cancelled, so a click and the timer cannot both dismiss. For example, after a
     * click the timer firing at 5000 ms returns here, and the callback runs only on the first
     * call.
     */
    void showPopupOnce(Runnable callback) {
        if (!cancelled) {
            cancelled = true;
            popup.dismissAnimated(true, callback, activity);
        }
    }

    /**
     * The thumbnail path passes fromLoad as true, and showContinueDrawDefault passes false.
     */
    public void showContinueDraw(boolean fromLoad) {
        if (!autoShow || cancelled || activity.isDestroyed() || previewBitmap == null || onReady == null) {
            return;
        }
        popup.showUnlockWithHint(activity, fromLoad, rootView, previewBitmap, 0, onReady, activity.getResources().getString(R.string.pbn_common_msg_continue_draw));
        PbnAnalyze.UnfinishedPicScreen.logShowWin();
    }

    void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
    void openDrawing(String url) {
        // Records the start of the show with the GUIDE source before the launcher runs.
        ShowRateAnalyze.beginShow(url, ShowRateAnalyze.ShowFrom.GUIDE, (Integer) null);

        // The launcher reports two flags. launchDrawActivity starts ColorDrawActivity for the url
        // whatever their values.
        ColorPageLauncher.getInstance().open(activity, url,
                (boolean noPermission, boolean saved) -> launchDrawActivity(url, noPermission, saved));
    }

    private void launchDrawActivity(String url, boolean noPermission, boolean saved) {
        ColorDrawActivity.start(activity, url, "");
    }

    interface ContinueDrawListener {
    }

    /**
     * Inner class, so subclasses need an outer controller instance. It returns null for an empty
     * url or a failed load, and onPostExecute passes the result, possibly null, to the
     * showThumbnail hook.
     */
    class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;

        ThumbnailLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            try {
                // submit().get() blocks, which is allowed here only because doInBackground runs
                // off the main thread. The cached thumbnail file is read with no Glide disk cache.
                return GlideApp.getGlideRequests(App.getInstance()).asBitmap().load(ColorCachePaths.resolveThumbFile(url)).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showThumbnail(Bitmap bitmap) {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }
    }

}
