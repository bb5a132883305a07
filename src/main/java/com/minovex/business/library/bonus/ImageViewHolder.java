/*
 * Binds an ImgEntity to a grid cell by choosing one of four display paths: a remote gif, a cached
 * local gif for new entities, a cached local thumbnail, or a remote thumbnail through Glide.
 * loadType records the path, and source records the File or URL chosen. Only the remote thumbnail
 * path registers a GlobalLayoutListener. Its visibility check and the Glide target share
 * visibleOnScreen and analyticsPending, so a show event is queued once the image is both loaded
 * and fully on screen. The start of bind and cancelLoading release what the previous binding left
 * running.
 */
package com.minovex.business.library.bonus;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.GlideApp;
import com.minovex.GlideRequest;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.lottie.LottieLoadTask;
import com.minovex.common.util.GifLoadTask;
import com.minovex.common.util.StringUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;
import com.tapgames.coloringtap.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public final View rootLayout;
    public final ImageView imageView;
    public final View progressBar;
    public final ImageView flagView;
    public final LottieAnimationView lottieView;
    /**
     * Size passed to the entity's thumbnail URL builders in the remote thumbnail path.
     */
    private final int targetSize;
    /**
     * Only its height is read, as the lower limit of the area where the image counts as on screen.
     */
    private final Rect visibleRect;

    private GifLoadTask gifLoadTask;
    private GifDrawable gifDrawable;

    /**
     * Set to the bound index in the gif and remote paths, and to null in the local thumbnail path.
     */
    @Nullable
    private Integer position;

    // 0 none, 1 remote image, 2 local file, 3 remote gif
    private int loadType = 0;

    /**
     * The File or URL string chosen by the last bind, returned by getSource.
     */
    @Nullable
    private Object source;
    private ImgEntity entity;
    private LottieLoadTask compositionTask;


    public ImageViewHolder(@NonNull View itemView, int targetSize, Rect visibleRect) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        imageView = itemView.findViewById(R.id.imageView);
        progressBar = itemView.findViewById(R.id.progressBar);
        flagView = itemView.findViewById(R.id.ivFlag);
        lottieView = itemView.findViewById(R.id.lottieView);
        this.targetSize = targetSize;
        this.visibleRect = visibleRect;
    }

    @Nullable
    public Object getSource() {
        return source;
    }

    /**
     * Holds the holder so that every global layout pass of the view tree re-checks whether the
     * image is on screen.
     */
    public static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        ImageViewHolder holder;
        public GlobalLayoutListener(ImageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            holder.updateVisibility();
        }
    }

    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each layout pass.
     */
    private int[] location = new int[2];

    private GlobalLayoutListener layoutListener;

    /**
     * Last result of updateVisibility, so only changes reach onVisibilityChanged.
     */
    private boolean visibleOnScreen = false;

    /**
     * Becomes true once an image has loaded. A show is queued only when this is true and the image
     * is on screen, by whichever of the two happens second.
     */
    private boolean analyticsPending = false;

    /**
     * The image counts as visible only when its top is below the window top and its bottom fits
     * within visibleRect's height. With a height of 1000, an image at y 800 and 300 tall ends at
     * 1100, so it is not visible. A zero height means the view is not laid out yet, so nothing
     * changes.
     */
    private void updateVisibility() {
        if (imageView.getHeight() == 0) {
            return;
        }
        imageView.getLocationInWindow(location);
        boolean newVisible = location[1] > 0 && location[1] + imageView.getHeight() <= visibleRect.height();
        if (visibleOnScreen != newVisible) {
            visibleOnScreen = newVisible;
            onVisibilityChanged(newVisible);
        }
    }

    /**
     * Acts only for the remote thumbnail path. Becoming visible queues a show if the image has
     * already loaded and the holder still has an adapter position. Leaving the screen cancels the
     * show and removes the layout listener, so visibility tracking stops until the next bind.
     */
    private void onVisibilityChanged(boolean newVisible) {
        if (loadType != 1) {
            return;
        }

        if (newVisible) {
            if (analyticsPending) {
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }
                PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryBonusPic);
            }
        } else {
            PicAnalyzer.getInstance().cancelShow(entity.getId());
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Detaches the layout listener and cancels any queued show. It stops at the entity check if
     * bind has never run.
     */
    public void onViewRecycled() {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (entity == null) {
            return;
        }
        PicAnalyzer.getInstance().cancelShow(entity.getId());
    }

    /**
     * Empties the view first, then stops any gif load and releases the held gif.
     */
    public void clearImage() {
        imageView.setImageDrawable(null);
        cancelLoading();
    }

    /**
     * Expects a non-null entity; index is stored in position only by the gif and remote paths.
     */
    public void bind(ImgEntity entity, final int index) {
        // Resets the per-binding flags so visibility and analytics state from the previous entity
        // cannot carry over.
        this.entity = entity;
        this.visibleOnScreen = false;
        this.analyticsPending = false;
        this.loadType = 0;

        Integer oldIndex = this.position;
        ViewCompat.setTransitionName(imageView, entity.getId() + "_gallery");
        // State 2 marks the entity as new. It enables the local gif path and selects the flag
        // icon.
        final boolean isNew = entity.getState() == 2;
        final File thumbFile = ColorCachePaths.resolveThumbFile(entity.getId());
        final boolean thumbExists = thumbFile.exists();
        final boolean pbnModeExists = ColorCachePaths.hasExecuted(entity.getId());
        // The remote gif is used only while no coloring record exists for the entity. Once one
        // exists, the static paths and the Lottie overlay are used instead.
        final boolean needLoadGif = entity.getGifUrl() != null && !pbnModeExists;

        // Holders are reused, so the previous binding's gif task, layout listener, Glide request
        // and Lottie task are stopped before new loads start. Otherwise a late result from the old
        // entity could land in this cell.
        cancelLoading();
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        GlideApp.getGlideRequests(imageView.getContext()).clear(imageView);
        if (compositionTask != null) {
            compositionTask.cancel(true);
            compositionTask = null;
        }
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);

        if (!needLoadGif) {
            File dynamicGifFile = ColorCachePaths.dynamicGifFile(this.entity.getId());
            if (isNew && dynamicGifFile.exists()) {
                this.position = index;
                this.source = dynamicGifFile;
                this.loadType = 2;
                gifLoadTask = new GifLoadTask(dynamicGifFile, (gif) -> {
                    // A failed decode shows the fail icon centered and drops any gif reference.
                    if (gif == null) {
                        setProgressVisible(false);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(R.drawable.ic_img_fail);
                        gifDrawable = null;
                    } else {
                        setProgressVisible(false);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageDrawable(gif);
                        gif.start();
                        gifDrawable = gif;
                    }
                });
                gifLoadTask.executeOnExecutor(GifLoadTask.executor);
            } else if (thumbExists) {
                this.position = null;
                this.source = thumbFile;
                this.loadType = 2;
                // The file is local, so no progress is shown; it loads at high priority and skips
                // Glide's disk cache.
                setProgressVisible(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideRequest<Bitmap> requestBuilder = GlideApp.getGlideRequests(imageView.getContext())
                    .asBitmap()
                    .load(thumbFile)
                    .priority(Priority.HIGH)
                    .useUnlimitedSourceGeneratorsPool(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail);
                // The corner-rounding transformation is applied only on API 19 and below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    int s4 = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
                    requestBuilder = requestBuilder.transform(new RoundedCornersTransformation(s4, 0));
                }
                requestBuilder.into(imageView);
                this.analyticsPending = true;
            } else {
                String url;
                // A custom thumbnail takes priority over the regular one; both URLs are built for
                // targetSize.
                if (this.entity.getCustomThumbnail() != null) {
                    url = this.entity.getCustomThumbnailUrl(targetSize);
                } else {
                    url = this.entity.getThumbnailUrl(targetSize);
                }

                this.position = index;
                this.source = url;
                this.loadType = 1;

                // Only this path tracks visibility, because onVisibilityChanged acts only when
                // loadType is 1.
                layoutListener = new GlobalLayoutListener(this);
                imageView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener);

                GlideRequest<Bitmap> requestBuilder = GlideApp.getGlideRequests(imageView.getContext())
                    .asBitmap()
                    .load(url)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                            boolean isFirstResource) {
                            // Logs the failure with the exception message cut to 100 characters,
                            // or null when there is no exception. Returning false lets Glide still
                            // hand the error drawable to the target below.
                            if (e == null) {
                                PbnAnalyze.PicLibLoad.logLoadPic(entity.getId(), null);
                            } else {
                                PbnAnalyze.PicLibLoad.logLoadPic(entity.getId(), StringUtils.truncate(e.getMessage(), 100));
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the target below set the bitmap.
                            return false;
                        }
                    });
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    int s4 = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
                    requestBuilder = requestBuilder.transform(new RoundedCornersTransformation(s4, 0));
                }
                requestBuilder.into(new BitmapImageViewTarget(imageView) {

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // Progress shows while the network load runs.
                        setProgressVisible(true);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                        @Nullable Transition<? super Bitmap> transition) {
                        // The scale type is set before super so the bitmap is drawn cropped. The
                        // failure path below switches to CENTER so the fail icon is not stretched.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        super.onResourceReady(resource, transition);
                        setProgressVisible(false);
                        // Marks the image as loaded. If the cell is already visible, the show is
                        // queued now; otherwise onVisibilityChanged queues it later.
                        analyticsPending = true;
                        if (visibleOnScreen) {
                            int position = getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryBonusPic);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        super.onLoadFailed(errorDrawable);
                        setProgressVisible(false);
                        analyticsPending = false;
                    }
                });
            }
            // The Lottie overlay is tried only for entities with a coloring record, which always
            // reach this branch because needLoadGif is false for them.
            if (pbnModeExists) {
                loadComposition(entity.getId(), ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            this.position = index;
            this.source = entity.getGifUrl();
            this.loadType = 3;
            setProgressVisible(true);

            // Clears the old image so the progress indicator shows over an empty cell while the
            // gif downloads.
            imageView.setImageDrawable(null);
            gifLoadTask = new GifLoadTask(entity.getGifUrl(), (gif) -> {
                if (gif == null) {
                    PbnAnalyze.PicLibLoad.logLoadPic(entity.getId(), "gif");
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.ic_img_fail);
                    setProgressVisible(false);
                    analyticsPending = false;
                } else {
                    // Remote gifs are stretched to the cell with FIT_XY, unlike the cropped local
                    // gif.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    setProgressVisible(false);
                    imageView.setImageDrawable(gif);
                    gif.start();
                    gifDrawable = gif;
                }
            });
            gifLoadTask.executeOnExecutor(GifLoadTask.executor);
        }

        // New entities show a check flag; all others show the bonus flag.
        if (isNew) {
            flagView.setImageResource(R.drawable.ic_self_check_true);
        } else {
            flagView.setImageResource(R.drawable.ic_bonus_facebook);
        }
    }

    /**
     * Does nothing for layouts that have no progress bar.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar == null) {
            return;
        }
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a load only when a cached animation exists for the id. The task is kept in
     * compositionTask so the next bind can cancel it.
     */
    private void loadComposition(String imgId, ImageView.ScaleType scaleType) {
        if (LottieLoadTask.hasCachedLottie(imgId)) {
            compositionTask = new LottieLoadTask(imgId, (result) -> onCompositionLoaded(scaleType, result));
            compositionTask.executeOnExecutor(LottieLoadTask.executor);
        }
    }

    /**
     * A null result hides the overlay, leaving the static image visible.
     */
    private void onCompositionLoaded(ImageView.ScaleType scaleType, LottieLoadTask.LottieLoadResult result) {
        if (result != null) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setScaleType(scaleType);
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.setImageAssetDelegate(result.imageDelegate);
            lottieView.setComposition(result.composition);
            lottieView.playAnimation();
        } else {
            lottieView.setImageDrawable(null);
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Calls recycle() on a gif drawable still held when the holder is collected.
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    /**
     * The view drops the drawable before recycle() is called on it.
     */
    private void cancelLoading() {
        // Cancels and forgets any gif task still running from the previous binding.
        if (gifLoadTask != null) {
            gifLoadTask.cancel(true);
            gifLoadTask = null;
        }
        if (gifDrawable != null) {
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

}
