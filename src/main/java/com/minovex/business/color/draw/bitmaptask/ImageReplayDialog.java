/*
 * Base dialog that shows a saved artwork and replays its coloring. loadImageData runs
 * ImageLoadTask on a new thread. A null or empty block list inflates a plain ImageView and loads a
 * thumbnail file or the URL with Glide. Otherwise it inflates a FillColorImageView and runs
 * ColorDrawInitTask, which calls back onDrawReady, or onDrawFailed to download the resources and
 * retry. Once the fill view reports its image, the replay starts 1.5 seconds later through
 * ReplayScheduler, with hooks for subclasses. dismiss clears queued posts, sets the dismissed flag
 * that the data, image-event and replay callbacks check, and releases resources.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.minovex.GlideApp;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.ImageResource.DownloadProgressManager;
import com.minovex.business.color.draw.ImageResource.ImageResourceListener;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.replay.ReplayScheduler;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.color.fill.view.gestures.GestureImageView;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BaseScaleDialog;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.util.List;

public abstract class ImageReplayDialog extends BaseScaleDialog implements ColorDrawInitTask.ColorDrawCallback {

    /**
     * Bound to the looper of the thread that builds the dialog. Data delivery, delayed replay
     * starts and replay completion all run through it, and dismiss empties its queue.
     */
    protected final Handler handler;
    private ViewStub stubView;
    private ColorDrawInitTask loaderTask;
    private FillColorImageView fillView;
    private ImageView imageView;
    protected final Activity activity;
    private ReplayScheduler replayer;
    /**
     * Set by dismiss and never cleared. Once set, show returns early, so a dismissed instance
     * cannot be shown again.
     */
    private volatile boolean dismissed = false;
    /**
     * True only between onReplayStart and onReplayDone. Outside that window pauseReplay and
     * resumeReplay do nothing.
     */
    private volatile boolean replaying = false;
    /**
     * Holds the loaded blocks until startReplay hands them to ReplayScheduler, then it is set to
     * null.
     */
    private List<ColorTask> pendingFills;
    private ImageResourceListener downloadListener;
    protected final String imageId;
    protected final String imageUrl;
    protected final int mode;
    protected final int style;

    public ImageReplayDialog(Activity activity, String id, int style, int mode, String imageUrl) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.imageId = id;
        handler = new Handler();
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.mode = mode;
        this.style = style;
    }

    protected void setStubView(ViewStub stubView) {
        this.stubView = stubView;
    }

    protected void loadImageData() {
        ImageLoadTask task = new ImageLoadTask(imageId, handler, this::onImageDataLoaded);
        new Thread(task).start();
    }

    private void onImageDataLoaded(List list) throws Exception {
        // The load may finish after the dialog closed, and inflating into a dismissed dialog is
        // skipped.
        if (dismissed) {
            return;
        }
        if (list == null || list.isEmpty()) {
            loadImage();
        } else {
            pendingFills = list;
            showFillView();
        }
    }

    public void resumeReplay() {
        if (dismissed || !isShowing()) {
            return;
        }
        if (!replaying) {
            return;
        }
        if (replayer != null) {
            replayer.start();
        }
    }

    public void pauseReplay() {
        if (dismissed || !isShowing()) {
            return;
        }
        if (!replaying) {
            return;
        }
        if (replayer != null) {
            replayer.stop();
        }
    }

    private void loadImage() {
        stubView.setLayoutResource(R.layout.layout_dialog_iv);
        imageView = stubView.inflate().findViewById(R.id.imageView);
        // A ViewStub can be inflated only once, so the field is cleared. Only one of loadImage and
        // showFillView can run per dialog.
        stubView = null;
        File imgFile = ColorCachePaths.resolveThumbFile(imageId);
        // A local thumbnail bypasses Glide's memory and disk caches, and onImageReady is called as
        // soon as the request is queued. The network path calls it only when a drawable reaches
        // the target.
        if (imgFile.exists()) {
            GlideApp
                    .with(getContext())
                    .load(imgFile)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            onImageReady();
        } else {
            // load from network
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideApp.with(getContext())
                        .load(imageUrl)
                        .placeholder(new ColorDrawable(0xFF888888))
                        .into(new ImageViewTarget(imageView) {

                            @Override
                            protected void setResource(@Nullable Object resource) {
                                applyDrawable((Drawable) resource);
                            }

                            protected void applyDrawable(Drawable drawable) {
                                imageView.setImageDrawable(drawable);
                                onImageReady();
                            }
                        });
            }
        }
    }

    protected void onImageReady() {
    }

    private void showFillView() {
        stubView.setLayoutResource(R.layout.layout_dialog_fiv);
        fillView = stubView.inflate().findViewById(R.id.fillColorImageView);
        // Touch is disabled because the view only replays the artwork.
        fillView.setEnableTouch(false);
        stubView = null;
        startColorLoad();
    }

    private void startColorLoad() {
        loaderTask = new ColorDrawInitTask(this, imageId, style, mode);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startReplay() {
        if (dismissed) {
            return;
        }
        // Any earlier scheduler is cancelled so two replays never draw into the same view.
        if (replayer != null) {
            replayer.cancel();
        }
        replayer = new ReplayScheduler(pendingFills, fillView, new Runnable() {
            @Override
            public void run() {
                // The completion runnable posts onReplayDone to the handler unless the dialog was
                // dismissed.
                if (!dismissed) {
                    handler.post(this::onReplayEnd);
                }
            }

            private void onReplayEnd() {
                ImageReplayDialog.this.onReplayDone();
            }
        });
        pendingFills = null;
        replayer.start();
        onReplayStart();
    }

    /**
     * Subclasses extend this and must call super. It also unregisters the download listener that
     * onDrawFailed may have set.
     */
    protected void releaseResources() {
        if (replayer != null) {
            replayer.cancel();
        }
        if (fillView != null) {
            fillView.release();
        }
        if (downloadListener != null) {
            DownloadProgressManager.getInstance().removeListener(downloadListener);
        }
    }

    protected void onReplayStart() {
        replaying = true;
        com.debug.log.Logger.info("ImageReplayDialog", "onReplayStart");
    }

    protected void onReplayDone() {
        replaying = false;
        com.debug.log.Logger.info("ImageReplayDialog", "onReplayDone");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the queued posts drops a pending delayed replay start and any undelivered image
        // data before the resources are released.
        handler.removeCallbacksAndMessages(null);
        dismissed = true;
        releaseResources();
    }

    @Override
    public void show() {
        if (dismissed) {
            return;
        }
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and
        // sizes its height to the content. The zero decor padding removes the window's default
        // inset.
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
    }

    @Override
    public boolean isAlive() {
        // Reports false once the dialog is dismissed or the activity is finishing or destroyed.
        return !dismissed && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public FillColorImageView getColorView() {
        return fillView;
    }

    @Override
    public void onDrawFailed() {
        // Each failure replaces the progress listener. When the download finishes, the color load
        // runs again, and a failed download only shows a toast.
        downloadListener = new ImageResourceListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onLoadReady(DownloadInfo info) {
                startColorLoad();
            }

            @Override
            public void onLoadFailed(Throwable error) {
                ToastUtils.showToast(R.string.pbn_err_msg_img_load_err);
            }
        };
        DownloadProgressManager.getInstance().setListener(downloadListener);
        ImageResourcePreloader.getInstance().load(imageId);
    }

    @Override
    public void onDrawReady(ColorSource colorSource, Bitmap region) {
        fillView.setOnImageEventListener(new GestureImageView.GestureListener() {

            @Override
            public void onImageEvent() {
                if (!dismissed) {
                    onImageReady();
                }
                // The replay starts 1500 ms after the image event. The delayed step checks
                // dismissed again, and dismiss also clears the handler's queue.
                handler.postDelayed(this::startReplayDelayed, 1500);
            }

            private void startReplayDelayed() {
                if (!dismissed) {
                    startReplay();
                }
            }
        });
        fillView.setColorSource(colorSource);
    }
}
