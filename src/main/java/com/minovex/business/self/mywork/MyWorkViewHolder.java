/*
 * Binds one saved work to a grid cell: its finished flag, an optional progress ring, and the
 * picture. bind chooses the picture source in order. A finished work with a GIF file is decoded by
 * a GifLoadTask and shown through setGifImage. Otherwise a cached thumbnail file is loaded by
 * Glide. Failing both, a ColoredImageModel is loaded by Glide, with the progress bar shown until
 * it ends. Each bind first cancels the previous GIF task and recycles the previous GifDrawable,
 * which the holder owns until cancelLoading, recycle or the next bind.
 */
package com.minovex.business.self.mywork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.debug.log.Logger;
import com.minovex.GlideApp;
import com.minovex.GlideRequest;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.common.util.GifLoadTask;
import com.minovex.common.widget.SquareCardView;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.glide.ColoredImageModel;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.ui.widget.RoundProgressBar;
import com.tapgames.coloringtap.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class MyWorkViewHolder extends EmptyViewHolder {
    public final ImageView imageView;
    public final SquareCardView cardView;
    public final View flagView;
    public final View frameView;
    public final View progressBar;

    private final RoundProgressBar roundProgressBar;

    /**
     * GIF decode started by the last bind; cancelLoading cancels it.
     */
    private GifLoadTask loadTask;
    private Object imageSource;
    /**
     * 2 for a file source (GIF or thumbnail), 1 for a ColoredImageModel, reset to 0 at the start
     * of each bind.
     */
    private int imageSourceType;
    private final int cornerRadius;
    /**
     * Position of the last bind on the GIF and model paths, null on the thumbnail path.
     */
    private Integer boundPosition;
    /**
     * The started GIF shown in imageView; pauseGif and resumeGif skip it once it is recycled.
     */
    private GifDrawable gifDrawable;
    private MyWorkItem boundItem;

    public MyWorkViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.ivImage);

        cardView = itemView.findViewById(R.id.cardView);
        progressBar = cardView.findViewById(R.id.progressBar);
        frameView = itemView.findViewById(R.id.img_frame);
        flagView = itemView.findViewById(R.id.img_flag);
        roundProgressBar = itemView.findViewById(R.id.roundProgressBar);
        // Corner radius in pixels, used to round bitmaps on API 19 and lower.
        cornerRadius = itemView.getResources().getDimensionPixelSize(R.dimen.s4);
    }

    public Object getImageSource() {
        return imageSource;
    }

    public void recycle() {
        cancelLoading();
    }

    public void pauseGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    public void resumeGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }

    public void bind(MyWorkItem item, int position) {
        boundItem = item;
        imageSourceType = 0;
        MyWorkEntity entity = item.getEntity();
        String name = entity.getId();
        ViewCompat.setTransitionName(imageView, name + "_mywork");
        // Status 2 marks a finished work, which shows the flag and never the progress ring.
        boolean finished = entity.getStatus() == 2;
        flagView.setVisibility(finished ? View.VISIBLE : View.GONE);
        frameView.setVisibility(View.VISIBLE);
        cardView.setRadius(0);
        if (ABTestManager.getInstance().isSwitchOn("myworkprocess", "off")) {
            int progress = entity.getProgress();
            // Example of the 1% floor: with a max of 1000 the floor is 10, so a stored progress of
            // 3 is drawn as 10. A negative progress hides the ring.
            if (progress >= 0 && !finished) {
                roundProgressBar.setVisibility(View.VISIBLE);
                // 进度太小，至少显示1%
                int min = (int)(roundProgressBar.getMax() * 0.01f);
                if (progress < min) {
                    progress = min;
                }
                roundProgressBar.setProgress(progress);
            } else {
                roundProgressBar.setVisibility(View.GONE);
            }
        }
        File thumbFile = ColorCachePaths.resolveThumbFile(name);
        boolean hasThumb = thumbFile.exists();
        boolean isColor = item.getEntity().getType() == 2;
        ImageView.ScaleType scaleType;
        // Size type 2 crops to fill and 1 stretches to fit; any other value throws.
        if (entity.getSizeType() == 2) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if (entity.getSizeType() == 1) {
            scaleType = ImageView.ScaleType.FIT_XY;
        } else {
            throw new RuntimeException("unknown scale type " + entity.getSizeType());
        }
        // Stops the previous GIF task and recycles its drawable before the view gets a new image.
        cancelLoading();
        File gifFile = ColorCachePaths.dynamicGifFile(name);
        if (finished && gifFile.exists()) {
            // Glide's request for this view is cleared so that it cannot replace the GIF when it
            // completes.
            GlideApp.getGlideRequests(imageView.getContext()).clear(imageView);
            boundPosition = position;
            imageSource = gifFile;
            imageSourceType = 2;
            loadTask = new GifLoadTask(gifFile, gif -> setGifImage(scaleType, gif));
            loadTask.executeOnExecutor(GifLoadTask.executor);
        } else if (hasThumb) {
            boundPosition = null;
            imageSource = thumbFile;
            imageSourceType = 2;
            imageView.setScaleType(scaleType);
            Logger.log("[dev] loadImage from thumb : " + thumbFile.getAbsolutePath());
            // The thumbnail is read from disk at high priority, with no disk caching.
            GlideRequest<Bitmap> req = GlideApp.getGlideRequests(imageView.getContext())
                    .asBitmap().load(thumbFile)
                    .useUnlimitedSourceGeneratorsPool(true)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail);
            // On API 19 and lower, the corner rounding is baked into the bitmap.
            if (Build.VERSION.SDK_INT <= 19) {
                req = req.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }
            req.into(imageView);
            progressBar.setVisibility(View.GONE);
        } else {
            boundPosition = position;
            ColoredImageModel m = new ColoredImageModel();
            m.url = entity.getImageUrl();
            if (TextUtils.isEmpty(m.url)) {
            }
            // The model asks for the colored picture only for a finished colored work, that is
            // type 2 and status 2.
            m.colored = isColor && finished;
            m.thumbFile = ColorCachePaths.resolveThumbFile(item.workName);
            m.bitmapSize = ColorWorkStore.bitmapSizeFor(entity.getType(), entity.getSizeType());
            imageSource = m;
            imageSourceType = 1;
            GlideRequest<Bitmap> req = GlideApp.getGlideRequests(imageView.getContext())
                    .asBitmap().load(m)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail);
            if (Build.VERSION.SDK_INT <= 19) {
                req = req.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }
            // The custom target shows the progress bar while loading and sets the scale type only
            // once a bitmap arrives. On failure it centers the error icon so it is not stretched.
            req.into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> arg) {
                    imageView.setScaleType(scaleType);
                    super.onResourceReady(resource, arg);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    super.onLoadFailed(errorDrawable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setGifImage(ImageView.ScaleType scaleType, @Nullable GifDrawable d) {
        // A null drawable means decoding failed, so the error icon is shown centered.
        if (d == null) {
            progressBar.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_img_fail);
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setScaleType(scaleType);
            imageView.setImageDrawable(d);
            d.start();
            // Kept so it can be paused, resumed and later recycled.
            gifDrawable = d;
        }
    }

    private void cancelLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (gifDrawable != null) {
            // The view drops the drawable before it is recycled, so a recycled drawable is never
            // drawn.
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
