/*
 * Loads on a background thread the thumbnail of the last picture in a list. It then hands the
 * caller a Runnable that shows the jigsaw unlock popup with the picture count, so the caller
 * decides when it appears. A shown popup closes with animation after 5000 ms. A click closes it
 * with animation and then calls the listener. A new load cancels the previous one, and a new show
 * replaces the previous popup.
 */
package com.minovex.business.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.packs.UnlockPopup;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.data.pack.PictureHolder;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * preview popup for jigsaw
 */
class LibraryPreviewController {

    /**
     * Posts and removes hideRunnable, the 5000 ms auto-hide.
     */
    private Handler handler;

    private Activity activity;
    private JigsawPopListener listener;
    private View view;
    /**
     * Replaced on every showPopup; the old popup is dismissed first.
     */
    private UnlockPopup popup;
    private PreviewLoadTask loadTask;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopup(null);
        }
    };

    LibraryPreviewController(Activity activity, View root, Handler handler, JigsawPopListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;
        view = root;
    }

    /**
     * 加载最后一张图片的预览
     * @param pictures 图片
     * @param callback 加载完成后的回调
     */
    void loadPreview(List<PictureHolder> pictures, Consumer<Runnable> callback) {
        // A cancelled AsyncTask skips onPostExecute, so a stale result never reaches the callback.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // The anonymous subclass captures pictures and callback. The result goes out as a Runnable
        // and is not shown at once.
        loadTask = new PreviewLoadTask(new PreviewItems(pictures)) {

            @Override
            protected void showLoaded(Bitmap bitmap) {
                super.showLoaded(bitmap);
                Runnable runnable = () -> showWithItems(bitmap, pictures);
                callback.accept(runnable);
            }

            private void showWithItems(Bitmap bitmap, List<PictureHolder> items) {
                // The count is the full list size, while the image comes from the last entry. For
                // example, three pictures give count 3 and the thumbnail from index 2.
                showPopup(bitmap, items.size());
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void showPopup(Bitmap bitmap, int count) {
        // A popup is never attached to a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }

        if(popup != null) {
            popup.dismiss();
        }

        // The old timer is removed first so that an earlier 5-second hide cannot close this new
        // popup early.
        handler.removeCallbacks(hideRunnable);
        popup = new UnlockPopup(activity);
        popup.showUnlock(activity, true, view, bitmap, count, this::onJigsawClicked);

        PbnAnalyze.Library2.logMotivJigShowWin();
        handler.postDelayed(hideRunnable, 5000);
    }

    private void onJigsawClicked() {
        PbnAnalyze.Library2.clickMotivJigWin();
        // Stops the timer so that it cannot start a second dismiss during or after this one.
        handler.removeCallbacks(hideRunnable);
        // The listener is called only after the animation, and only if the popup was still
        // showing, because dismissPopup checks isShowing.
        dismissPopup(new Runnable() {
            @Override
            public void run() {
                listener.onJigsawPopClicked();
            }
        });

    }

    private void dismissPopup(Runnable runnable) {
        if (popup != null && popup.isShowing()) {
            popup.dismissAnimated(true, runnable, activity);
        }
    }

    /**
     * Closes at once with no callback. The timer stays posted, but when it fires the popup is no
     * longer showing, so it does nothing.
     */
    void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismissAnimated(false, null, activity);
        }
    }

    interface JigsawPopListener {
        void onJigsawPopClicked();
    }

    static class PreviewItems {
        List<PictureHolder> items;

        PreviewItems(List<PictureHolder> items) {
            this.items = items;
        }
    }

    /**
     * Static, so it holds no reference to the controller. Results leave only through a showLoaded
     * override.
     */
    private static class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {
        PreviewItems items;

        PreviewLoadTask(PreviewItems items) {
            this.items = items;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A null or empty list yields a null bitmap. showLoaded still runs, and the callback
            // still gets a Runnable.
            if (items.items != null && !items.items.isEmpty()) {
                int lastIndex = items.items.size() - 1;
                PictureHolder holder = items.items.get(lastIndex);
                // Called on the entity before its url getters are read.
                ImgUrlCoder.encodeImages(holder.imgEntity);
                String url;
                // With an alt image set, the colored thumbnail is used; otherwise the plain
                // thumbnail is used. Both are requested at size 256.
                if (!TextUtils.isEmpty(holder.imgEntity.getAltImage())) {
                    url = holder.imgEntity.getColoredThumbUrl(256);
                } else {
                    url = holder.imgEntity.getThumbnailUrl(256);
                }
                try {
                    // Blocks on this background thread with Glide's disk cache off. On an
                    // interrupt or a load failure the exception is printed and null is returned.
                    return GlideApp.getGlideRequests(App.getInstance()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void showLoaded(Bitmap bitmap) {

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showLoaded(bitmap);
        }
    }
}
