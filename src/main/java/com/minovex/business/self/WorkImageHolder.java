/*
 * Binds one saved coloring work to a grid cell. bind picks a flag, an optional progress ring and a
 * scale type from the work's stored state. It then shows either an animated GIF decoded on a
 * background task or a thumbnail loaded through Glide. The GIF drawable and its load task are
 * state shared by bind, showGif, startGif, stopGif and releaseResources. bind clears the previous
 * ones before any new load starts, so the holder drops the last cell's GIF first.
 */
package com.minovex.business.self;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.GlideApp;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.common.util.GifLoadTask;
import com.minovex.common.widget.SquareCardView;
import com.minovex.ui.widget.RoundProgressBar;
import com.tapgames.coloringtap.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class WorkImageHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;
    public final SquareCardView cardView;
    public final View progressBar;
    public final View flagView;
    public final View frameView;
    private GifDrawable gifDrawable;
    private final int imageSize;
    private SelfItem item;
    private int position;
    private GifLoadTask loadTask;
    private final RoundProgressBar roundProgressBar;

    public WorkImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.ivImage);
        cardView = itemView.findViewById(R.id.cardView);
        progressBar = cardView.findViewById(R.id.progressBar);
        frameView = itemView.findViewById(R.id.img_frame);
        flagView = itemView.findViewById(R.id.img_flag);
        roundProgressBar = itemView.findViewById(R.id.roundProgressBar);
        imageSize = itemView.getResources().getDimensionPixelSize(R.dimen.s4);
    }

    /**
     * Public entry for owners to free the current GIF and cancel any pending decode.
     */
    public void release() {
        releaseResources();
    }

    /**
     * Does nothing when no GIF is shown or when isRecycled() returns true.
     */
    public void stopGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    /**
     * Does nothing when no GIF is shown or when isRecycled() returns true.
     */
    public void startGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }


    public void bind(SelfItem item, int position) {
        this.item = item;
        this.position = position;

        // The transition name is built from the work's id, so each work's image gets its own name
        // for a shared-element transition.
        ViewCompat.setTransitionName(imageView, item.imageId + "_mywork");

        String imageKey = item.imageId;

        // A stored info file marks the work as filled. This shows the flag, hides the progress
        // ring and allows the GIF path below.
        boolean filledImg = ColorWorkStore.hasInfoFile(imageKey);
        // Runs before any new load starts, so a decode still pending for the previous item is
        // cancelled and its drawable recycled.
        releaseResources();

        flagView.setVisibility(filledImg ? View.VISIBLE : View.INVISIBLE);

        // When the switch reports off, this block is skipped and the ring keeps whatever
        // visibility it had from the layout or an earlier bind.
        if(ABTestManager.getInstance().isSwitchOn("myworkprocess", "off")) {

                int process = item.work.getEntity().getProgress();
                if (process >= 0  && !filledImg) {

                    roundProgressBar.setVisibility(View.VISIBLE);

                    int max = roundProgressBar.getMax();
                    // Progress is raised to at least one percent of the ring's max so a
                    // just-started work still shows a sliver. With max 100, per01 is 1 and a
                    // progress of 0 becomes 1; a negative progress hides the ring instead.
                    int per01=(int) (max * 0.01f);
                    if(process < per01){
                        process = per01;
                    }
                    roundProgressBar.setProgress(process);
                } else {
                    roundProgressBar.setVisibility(View.GONE);
                }
        }

        // Type 2 works are cropped to fill the square; all other types are stretched to it.
        if (item.work.getEntity().getType() == 2) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        File gifFile = ColorCachePaths.dynamicGifFile(imageKey);
        // The GIF path needs both the filled marker and the file on disk; otherwise the still
        // thumbnail is loaded.
        if (filledImg && gifFile.exists()) {
            // Clearing Glide first stops a pending thumbnail request for this view from replacing
            // the GIF once decoding finishes.
            GlideApp.getGlideRequests(itemView.getContext()).clear(imageView);
            loadTask = new GifLoadTask(gifFile, this::showGif);
            loadTask.executeOnExecutor(GifLoadTask.executor);
        } else {
            // Disk caching is off, so Glide keeps no disk copy of this thumbnail; any load error
            // shows the failure icon.
            GlideApp.getGlideRequests(itemView.getContext())
                    .load(ColorCachePaths.resolveThumbFile(imageKey))
                    .priority(Priority.HIGH)
                    .useUnlimitedSourceGeneratorsPool(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail)
                    .into(imageView);
        }
    }

    /**
     * Callback of GifLoadTask, where a null drawable means decoding failed. On success the
     * drawable is kept so stopGif, startGif and releaseResources can reach it.
     */
    private void showGif(GifDrawable gif) {
        if (gif == null) { // fail
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_img_fail);
            progressBar.setVisibility(View.GONE);
            gifDrawable = null;
        } else { // success
            progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(gif);
            gif.start();
            gifDrawable = gif;
        }
    }

    /**
     * The task is cancelled first so showGif cannot run after release. The view drops the drawable
     * before recycle() is called on it.
     */
    private void releaseResources() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (gifDrawable != null) {
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
