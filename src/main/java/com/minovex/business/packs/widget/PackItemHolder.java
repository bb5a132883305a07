/*
 * Holds the views of one pack grid cell and binds a pack item to them. bind chooses one image
 * source (a local thumbnail file with both Glide caches bypassed, a ColoredImageModel, or a remote
 * thumbnail URL) and loads it through Glide. A listener shared by every path hides the progress
 * view, counts down the optional PackPrefs and queues a show report. bind then sets the lock and
 * video overlays. cacheKey ties bind to releaseCache and unbind, which cancel the queued show
 * report for the last bound picture; unbind also clears the Glide request on the image view.
 */
package com.minovex.business.packs.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.GlideApp;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.packs.PackPrefs;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.pack.PackSource;
import com.minovex.glide.ColoredImageModel;
import com.tapgames.coloringtap.R;

import java.io.File;

public class PackItemHolder {

    /**
     * Both border values are fixed in the constructor; setBorderEnabled switches between them and
     * a zero color and width.
     */
    private final int borderWidth;
    private final int borderColor;
    public BorderImageView image;
    public View hiderView;
    public View lockView;
    public TextView tipText;
    public View videoView;
    public View progressView;
    public FrameLayout container;
    /**
     * The model last handed to Glide: a File, a ColoredImageModel or a URL string, depending on
     * the branch bind took. unbind sets it back to null.
     */
    public Object loadedSource;

    /**
     * Picture id of the current binding, used to cancel its pending show report. It is null before
     * the first bind and after unbind.
     */
    private String cacheKey;

    public void setBorderEnabled(boolean enabled) {
        if (enabled) {
            image.setBorder(borderColor, borderWidth);
        } else {
            image.setBorder(0, 0);
        }
        // Forces a redraw so the border change shows at once.
        image.invalidate();
    }

    /**
     * Unlike unbind, this keeps cacheKey and the Glide request, so a later unbind cancels the same
     * show report again.
     */
    public void releaseCache() {
        if (cacheKey != null) {
            PicAnalyzer.getInstance().cancelShow(cacheKey);
        }
    }

    public PackItemHolder(View root) {
        // root must be a FrameLayout, or this cast throws ClassCastException.
        this.container = ((FrameLayout) root);
        this.image = root.findViewById(R.id.iv_image);
        this.hiderView = root.findViewById(R.id.v_hider);
        this.lockView = root.findViewById(R.id.v_lock);
        this.tipText = root.findViewById(R.id.tv_tip);
        this.videoView = root.findViewById(R.id.v_video);
        this.progressView = root.findViewById(R.id.progress);

        this.borderColor = Color.parseColor("#8100BF");
        this.borderWidth = root.getResources().getDimensionPixelSize(R.dimen.s1);
    }

    /**
     * data.pack and its image must be non-null; prefs may be null, in which case nothing is
     * counted down.
     */
    public void bind(PackItemData data, PackPrefs prefs) {
        String picId = data.pack.getImg().getId();
        cacheKey = picId;
        MyWorkEntity w = data.pack.getWork();
        // Both callbacks return false, so Glide still goes on to deliver the result or error to
        // the image target after these side effects.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the error icon is centered rather than stretched the way a loaded
                // image is.
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.ic_img_fail);
                progressView.setVisibility(View.GONE);
                // Both success and failure count down, so every finished load is counted once
                // whatever its outcome.
                if (prefs != null) {
                    prefs.countDown();
                }

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                progressView.setVisibility(View.GONE);
                if (prefs != null) {
                    prefs.countDown();
                }
                // The show report is queued only once an image has actually loaded, keyed by the
                // same picId that releaseCache and unbind cancel.
                PicAnalyzer.getInstance().queueShow(picId, PbnAnalyze.PicShowRate.From.PackPic);
                return false;
            }
        };

        // The progress view is shown before any request starts; only the listener hides it again.
        progressView.setVisibility(View.VISIBLE);

        String imgUrl;
        if (w != null) {
            File localImg = ColorCachePaths.resolveThumbFile(picId);
            // A local thumbnail file wins over every URL when the pack has a work entry.
            if (localImg.exists()) {
                // local file: bypass the caches so the latest version is shown
                GlideApp.getGlideRequests(container)
                        .load(localImg)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .listener(listener)
                        .skipMemoryCache(true)
                        .into(image);
                loadedSource = localImg;
            } else {
                // Falls back to the pack image's 512-pixel thumbnail when the work has no image
                // URL.
                imgUrl = w.getImageUrl();
                if (imgUrl == null) {
                    imgUrl = data.pack.getImg().getThumbUrl(512);
                }

                // Only a work with type 2 and status 2 goes through ColoredImageModel, with
                // colored set and a 512 by 512 target size; any other work loads the URL directly.
                if (w.getType() == 2 && w.getStatus() == 2) {
                    ColoredImageModel cm = new ColoredImageModel();
                    cm.colored = true;
                    cm.extra = null;
                    cm.targetSize = new int[]{512, 512};
                    cm.url = imgUrl;
                    GlideApp.getGlideRequests(container)
                            .load(cm)
                            .listener(listener)
                            .into(image);
                    loadedSource = cm;
                } else {
                    GlideApp.getGlideRequests(container)
                            .load(imgUrl)
                            .listener(listener)
                            .into(image);

                    loadedSource = imgUrl;
                }
            }
        } else {
            // Without a work entry the plain 512-pixel thumbnail URL is always used.
            imgUrl = data.pack.getImg().getThumbUrl(512);
            GlideApp.getGlideRequests(container)
                    .load(imgUrl)
                    .listener(listener)
                    .into(image);

            loadedSource = imgUrl;
        }

        if (data.locked) {
            hiderView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            // The unlock count is passed as the format argument of the tip string, so a count of 3
            // fills its placeholder with 3.
            int l = data.pack.getUnlockCount();
            tipText.setText(container.getResources().getString(R.string.pbn_jigsaw_paint_to_unlock, l));
        } else {
            hiderView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);

            // The video badge shows only on an unlocked item that has no work entry and whose
            // image is not accessible.
            if (w == null && !data.pack.getImg().isAccessible()) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    public void unbind() {
        loadedSource = null;
        // Cancels any load still running for this image, so a later bind of another item cannot be
        // overwritten by it.
        GlideApp.getGlideRequests(container).clear(image);
        if (cacheKey != null) {
            PicAnalyzer.getInstance().cancelShow(cacheKey);
            cacheKey = null;
        }
    }


    /**
     * bind reads only pack and locked; highlighted is not used by this holder.
     */
    public static class PackItemData {
        public PackSource pack;
        public boolean locked;
        public boolean highlighted;

        public PackItemData(PackSource pack, boolean locked) {
            this.pack = pack;
            this.locked = locked;
        }
    }
}
