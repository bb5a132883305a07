/*
 * Binds one gallery grid cell. It picks a target size and scale type from the image's size type,
 * then shows one of four sources: an animated GIF fetched by URL, a cached GIF file, a cached
 * thumbnail file, or a Glide bitmap load. It also sets a corner flag and a lock badge. A
 * global-layout listener rechecks whether the image lies fully inside the visible rectangle, and a
 * show event is queued when a loaded image becomes visible or finishes loading while visible;
 * leaving view cancels it. Each holder registers a handle in a shared set so its owner can later
 * detach the listener.
 */
package com.minovex.business.library.gallery;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.color.fill.FillGridCalc;
import com.minovex.common.util.GifLoadTask;
import com.minovex.common.util.StringUtils;
import com.minovex.data.local.LocalDataSource;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.ConfigIds;
import com.minovex.glide.ColoredImageModel;
import com.minovex.glide.RoundedCornersTransformation;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;

public class GalleryItemViewHolder extends RecyclerView.ViewHolder {

    // load states
    private static final int STATE_DEFAULT = 0;
    /**
     * Records which path bind took: onVisibilityChanged ignores STATE_S_IMG_SYNC, and bindImage
     * checks STATE_T_IMG_ASYNC to choose the colored-model request.
     */
    private static final int STATE_T_IMG_ASYNC = 1;
    private static final int STATE_S_IMG_SYNC = 2;
    private static final int STATE_S_IMG_ASYNC = 3;
    private static final int STATE_ASYNC_GIF = 4;

    /**
     * SOURCE_THEME_PACK is compared with the constructor's sourceType, GROUP_GIF with the image
     * group, and ACCESS_VIP with the access type.
     */
    private static final int SOURCE_THEME_PACK = 2;
    private static final int GROUP_GIF = 2;
    private static final int ACCESS_VIP = 20;

    private int loadState;

    /**
     * Holds whatever was last handed to a loader: a File, a GIF URL, an image URL or an asset URI,
     * depending on the branch taken.
     */
    private Object model;
    /**
     * Set to the adapter position by the async paths and cleared to null by loadStaticFromFile.
     */
    private Integer position;

    private GalleryItem item;

    private final int baseSize;
    /**
     * Shared rectangle whose height is the lower bound a cell must fit above to count as visible.
     */
    private final Rect visibleRect;
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each layout pass.
     */
    private final int[] location;
    private final int[] wallpaperSize;
    private boolean inWindow;

    public final ImageView imageView;
    public final View progressBar;
    public final ImageView flagView;
    public final ImageView lockView;
    public final FrameLayout rootLayout;
    private GifLoadTask gifTask;
    private GifDrawable gifDrawable;
    /**
     * Width and height passed to the URL builders; they are rewritten on every bind.
     */
    private int[] targetSize;
    /**
     * Set true once a bitmap or GIF is on screen. A show is reported only when this and inWindow
     * are both true.
     */
    private boolean loaded;
    /**
     * Becomes null after GalleryHolderHandle.release.
     */
    private VisibilityLayoutListener layoutListener;

    private int sourceType;

    public GalleryItemViewHolder(View itemView, int baseSize, Rect visibleRect, Set<GalleryHolderHandle> handleSet, int sourceType) {
        super(itemView);
        location = new int[2];
        inWindow = false;
        loaded = false;
        targetSize = new int[2];
        setIsRecyclable(true);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        imageView = itemView.findViewById(R.id.imageView);
        progressBar = itemView.findViewById(R.id.progressBar);
        flagView = itemView.findViewById(R.id.ivFlag);
        lockView = itemView.findViewById(R.id.ivLock);
        this.baseSize = baseSize;
        this.visibleRect = visibleRect;
        // Wallpaper cells are 9:16 portrait, so a baseSize of 360 gives 360×640, with the height
        // rounded down.
        this.wallpaperSize = new int[]{baseSize, 16 * baseSize / 9};
        layoutListener = new VisibilityLayoutListener(this);
        GalleryHolderHandle handle = new GalleryHolderHandle(this);
        // Puts a handle into the caller's set so the owner can release this holder's listener
        // later.
        handleSet.add(handle);
        this.sourceType = sourceType;
    }

    public Object getModel() {
        return model;
    }

    public GalleryItem getItem() {
        return item;
    }

    /**
     * Waits until the image has a laid-out height. The image counts as visible only if its top is
     * below window y 0 and its bottom is within visibleRect's height: height 300 at y 100 needs a
     * height of at least 400. Only a change in visibility fires the callback.
     */
    private void updateVisibility() {
        if (imageView.getHeight() == 0) {
            return;
        }
        imageView.getLocationInWindow(location);
        boolean old = inWindow;
        inWindow = location[1] > 0 && location[1] + imageView.getHeight() <= visibleRect.height();
        if (old != inWindow) {
            onVisibilityChanged(inWindow);
        }
    }

    /**
     * Becoming visible before loading does nothing here; the load callbacks report instead.
     * Becoming hidden cancels the queued show and detaches the listener, so no later changes are
     * seen until a load path adds it again.
     */
    private void onVisibilityChanged(boolean visible) {
        if (loadState == STATE_S_IMG_SYNC) {
            // 处于同步缩略图的状态不管
            return;
        }
        if (visible) {
            if (loaded) {
                ImgEntity entity = item.img;
                reportShow(entity);
            }
        } else {
            PicAnalyzer.getInstance().cancelShow(item.img.getId());
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Resets inWindow, loaded and loadState before choosing a path, so nothing from the previous
     * item carries over. packId may be null.
     */
    public void bind(GalleryItem item, int position, @Nullable String packId) {
        this.item = item;
        inWindow = false;
        loaded = false;
        loadState = STATE_DEFAULT;
        ImgEntity entity = item.img;
        String pictureId = entity.getId();

        // Gives each picture id its own transition name for shared-element transitions.
        ViewCompat.setTransitionName(imageView, entity.getId() + "_gallery");
        // check whether resolveExecutedFile exists
        boolean resExist = ColorCachePaths.resolveExecutedFile(entity.getId()).exists();
        boolean isGif = !TextUtils.isEmpty(entity.getGifUrl());
        //  dynamic gif是否要使用动态的gif要满足下面两个条件：
        // 1. 没有设置缩略图
        // 2. resolveExecutedFile对应的文件不存在
        boolean isDynamicGif = entity.getThumbnail() == null && isGif && !resExist;
        // Every branch below overwrites this initial value.
        ScaleType scaleType = ScaleType.FIT_XY;
        // Clears the registration left by the previous bind; each load path except the cached-file
        // one adds the listener back.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // TextUtils.equals accepts null. "wallpaper" gets a 9:16 center crop, and any other value,
        // including "normal" or null, gets a square FIT_XY.
        if (TextUtils.equals(entity.getSizeType(), "wallpaper")) {
            targetSize[0] = wallpaperSize[0];
            targetSize[1] = wallpaperSize[1];
            scaleType = ScaleType.CENTER_CROP;
        } else if (TextUtils.equals(entity.getSizeType(), "normal")) {
            targetSize[0] = baseSize;
            targetSize[1] = baseSize;
            scaleType = ScaleType.FIT_XY;
        } else {
            targetSize[0] = baseSize;
            targetSize[1] = baseSize;
            scaleType = ScaleType.FIT_XY;
        }
        // Cancels the previous item's GIF task and recycles its drawable before any new load
        // starts.
        releaseGif();
        //异步加载 dynamic gif
        if (isDynamicGif) {
            // Cancels any pending Glide request on this view so a late bitmap cannot replace the
            // GIF.
            GlideApp.with(imageView.getContext()).clear(imageView);
            loadGifEntityAsync(position, pictureId, entity, scaleType);
            // This path passes isGifStory as false, so the GIF-story check flag is never shown
            // here.
            updateFlag(packId, false, item.isNew, entity, sourceType);
            updateLockIcon(item.img, sourceType);
            return;
        }
        boolean gifStory = item.img.getGroup() == GROUP_GIF;
        File gifFile = ColorCachePaths.dynamicGifFile(pictureId);
        boolean isColored = "colored".equals(entity.getColorType());
        // Order: a GIF-story image with a cached dynamic GIF file plays the file; otherwise a
        // cached thumbnail file is shown; otherwise a remote or asset load starts.
        if (gifStory && gifFile.exists()) {
            GlideApp.with(imageView.getContext()).clear(imageView);
            loadGifAsync(position, pictureId, gifFile, entity, scaleType);
        } else {
            File thumb = ColorCachePaths.resolveThumbFile(entity.getId());
            if (thumb.exists()) {
                loadStaticFromFile(pictureId, scaleType, thumb);
            } else {
                bindImage(item, position, scaleType, isColored, gifStory);
            }
        }
        updateFlag(packId, gifStory, item.isNew, entity, sourceType);
        updateLockIcon(item.img, sourceType);
    }

    /**
     * Clears the view's drawable before recycling, so the view never holds a recycled GIF.
     */
    public void recycle() {
        if (gifTask != null) {
            gifTask.cancel(true);
        }
        if (gifDrawable != null) {
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Like the three methods after it, this skips a null or recycled drawable. pauseGif and
     * stopGif both stop; startGif and resumeGif both start.
     */
    public void pauseGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    public void startGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }

    public void resumeGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }

    public void stopGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    /**
     * Theme-pack cells show no flag unless the image is a GIF story. A resource id of 0 means the
     * flag is hidden.
     */
    private void updateFlag(@Nullable String packId, boolean isGifStory, boolean newFlag, ImgEntity entity, int sourceType) {

        final int resId;
        if ((SOURCE_THEME_PACK == sourceType) && !isGifStory) {
            resId = 0;
        } else {
            resId = flagResource(packId, isGifStory, newFlag, entity);
        }
        if (resId == 0) {
            flagView.setImageDrawable(null);
            flagView.setVisibility(View.GONE);
        } else {
            flagView.setImageResource(resId);
            flagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Priority goes: GIF story, then jigsaw by pack id or by category, then wallpaper, then
     * colored, then new, then 0. For example, a new wallpaper image in the jigsaw category gets
     * the jigsaw icon.
     */
    private int flagResource(@Nullable String packId, boolean isGifStory, boolean newFlag, ImgEntity entity) {

        if (isGifStory) {
            return R.drawable.ic_self_check_true;
        }
        String jsId = ConfigIds.getSecondaryId();
        if (!TextUtils.isEmpty(packId) && packId.equals(jsId)) {
            return R.drawable.icon_jigsaw;
        }

        ImgEntity.BelongingCategory[] ary = entity.getCategories();
        if (ary != null && ary.length > 0) {
            for (ImgEntity.BelongingCategory c : ary) {
                if (jsId.equals(c.getId())) {
                    return R.drawable.icon_jigsaw;
                }
            }
        }
        if ("wallpaper".equals(entity.getSizeType())) {
            return R.drawable.icon_wallpaper;
        }
        if ("colored".equals(entity.getColorType())) {
            return R.drawable.icon_special;
        }
        return newFlag ? R.drawable.ic_new : 0;
    }

    /**
     * In a theme pack, VIP access shows the VIP badge whether or not the image is accessible.
     * Otherwise an inaccessible image shows the watch-video badge, and an accessible one hides the
     * badge.
     */
    private void updateLockIcon(ImgEntityAccessProxy data, int mSourceType) {
        if ((SOURCE_THEME_PACK == mSourceType) && (data.getAccessType() == ACCESS_VIP)) {
            lockView.setVisibility(View.VISIBLE);
            lockView.setImageResource(R.drawable.icon_vip);
        } else {
            if (!data.isAccessible()) {
                lockView.setVisibility(View.VISIBLE);
                lockView.setImageResource(R.drawable.ic_watch_video);
            } else {
                lockView.setImageBitmap(null);
                lockView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress bar and a blank image, then adds the listener so visibility is tracked
     * while the file decodes on GifLoadTask.executor. The result arrives in onGifFileLoaded.
     */
    private void loadGifAsync(int position, String pictureId, File gitFile, ImgEntity entity, ImageView.ScaleType scaleType) {
        this.position = position;
        this.loadState = STATE_ASYNC_GIF;
        this.model = gitFile;
        this.progressBar.setVisibility(View.VISIBLE);
        this.imageView.setImageDrawable(null);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        gifTask = new GifLoadTask(gitFile, gif -> onGifFileLoaded(pictureId, scaleType, entity, gif));
        gifTask.executeOnExecutor(GifLoadTask.executor);
    }

    /**
     * On null, shows the failure icon unscaled and logs a "gif" load failure. Otherwise it starts
     * the animation, marks the cell loaded, and reports at once if the cell became visible during
     * decoding, since no visibility change will fire again for it.
     */
    private void onGifFileLoaded(String pictureId, ScaleType scaleType, ImgEntity entity, GifDrawable gif) {
        if (gif == null) {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_img_fail);
            progressBar.setVisibility(View.GONE);
            loaded = false;
            gifDrawable = null;
            PbnAnalyze.PicLibLoad.logLoadPic(pictureId, "gif");
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setScaleType(scaleType);
            imageView.setImageDrawable(gif);
            gif.start();
            gifDrawable = gif;
            loaded = true;
            if (inWindow) {
                reportShow(entity);
            }
        }
    }

    /**
     * Same flow as loadGifAsync, but decodes from the GIF URL, which is also stored as the model.
     */
    private void loadGifEntityAsync(int position, String pictureId, ImgEntity entity, ScaleType scaleType) {
        this.position = position;
        this.loadState = STATE_ASYNC_GIF;
        this.model = entity.getGifUrl();
        this.progressBar.setVisibility(View.VISIBLE);
        this.imageView.setImageDrawable(null);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        gifTask = new GifLoadTask(entity.getGifUrl(), gif -> onGifEntityLoaded(pictureId, scaleType, entity, gif));
        gifTask.executeOnExecutor(GifLoadTask.executor);
    }

    /**
     * Handles the result exactly like onGifFileLoaded.
     */
    private void onGifEntityLoaded(String pictureId, ScaleType scaleType, ImgEntity entity, GifDrawable gif) {
        if (gif == null) {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_img_fail);
            progressBar.setVisibility(View.GONE);
            loaded = false;
            gifDrawable = null;
            PbnAnalyze.PicLibLoad.logLoadPic(pictureId, "gif");
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setScaleType(scaleType);
            imageView.setImageDrawable(gif);
            gif.start();
            gifDrawable = gif;
            loaded = true;
            if (inWindow) {
                reportShow(entity);
            }
        }
    }

    /**
     * Skips the disk cache because the source is already a local file. This path adds no layout
     * listener, and STATE_S_IMG_SYNC makes onVisibilityChanged ignore changes, so no show is
     * reported. loaded is set as soon as the request is issued, not when it completes.
     */
    private void loadStaticFromFile(String pictureId, ScaleType scaleType, File file) {
        this.position = null;
        this.model = file;
        this.loadState = STATE_S_IMG_SYNC;
        progressBar.setVisibility(View.GONE);
        imageView.setScaleType(scaleType);
        GlideRequest<Bitmap> request = GlideApp.with(imageView.getContext()).asBitmap()
                .load(file)
                .priority(Priority.HIGH)
                .useUnlimitedSourceGeneratorsPool(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new ImageLoadReportListener(pictureId))
                .error(R.drawable.ic_img_fail);
        // On API 19 and below, rounds the bitmap's corners with radius s4 inside the request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int tr = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
            request = request.transform(new RoundedCornersTransformation(tr, 0));
        }
        request.into(imageView);
        loaded = true;
    }

    /**
     * Chooses the model: the sized thumbnail URL if a thumbnail is set, the asset URI for local
     * items, and otherwise the alt image URL when present, falling back to the main image URL. All
     * sizes come from targetSize.
     */
    private void bindImage(GalleryItem item, int position, ScaleType scaleType, boolean isColored, boolean isGifStory) {
        this.position = position;
        ImgEntity entity = item.img;
        if (entity.getThumbnail() != null) {
            model = entity.getThumbnailUrl(targetSize[0], targetSize[1]);
            loadState = STATE_T_IMG_ASYNC;
        } else if (item.isLocal) {
            model = LocalDataSource.assetUri(entity.getId());
            loadState = STATE_S_IMG_ASYNC;
        } else {
            if (TextUtils.isEmpty(entity.getAltImage())) {
                model = entity.getImageUrl(targetSize[0], targetSize[1]);
            } else {
                model = entity.getAltImageUrl(targetSize[0], targetSize[1]);
            }
            loadState = STATE_T_IMG_ASYNC;
        }

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        GlideRequest<Bitmap> glideRequest;
        // A colored GIF-story image loaded by URL is wrapped with its thumbnail file and a bitmap
        // size derived from its color and size types. The cast needs the model to be a String,
        // which only the URL branches produce.
        if (loadState == STATE_T_IMG_ASYNC && isColored && isGifStory) {
            ColoredImageModel mod = new ColoredImageModel();
            mod.colored = true;

            mod.url = (String) this.model;
            mod.thumbFile = ColorCachePaths.resolveThumbFile(entity.getId());
            mod.bitmapSize = ColorWorkStore.bitmapSizeFor(FillGridCalc.parseColorType(entity.getColorType()), FillGridCalc.parseSizeType(entity.getSizeType()));
            glideRequest = GlideApp.with(imageView.getContext()).asBitmap()
                    .load(mod)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail);
        } else {
            glideRequest = GlideApp.with(imageView.getContext()).asBitmap()
                    .load(this.model)
                    .priority(item.isLocal ? Priority.HIGH : Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail)
            ;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int tr = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
            glideRequest = glideRequest.transform(new RoundedCornersTransformation(tr, 0));
        }
        // The listener only logs failures; the custom target below drives the progress bar, scale
        // type and show reporting.
        glideRequest.listener(new ImageLoadReportListener(entity.getId()))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Sets the item's scale type before super so the bitmap is drawn with it.
                        // Then it marks the cell loaded and reports if it is already visible.
                        imageView.setScaleType(scaleType);
                        super.onResourceReady(resource, transition);
                        progressBar.setVisibility(View.GONE);
                        loaded = true;
                        if (inWindow) {
                            reportShow(item.img);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Uses CENTER so the error drawable keeps its own size instead of being
                        // stretched.
                        imageView.setScaleType(ScaleType.CENTER);
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        loaded = false;
                    }
                });
    }

    /**
     * Returns early if the holder has no adapter position or the entity is null. Theme-pack cells
     * always use the theme-pack tag. Non-test images with a release type other than "day" or
     * "releaseDate" queue nothing, and any nonzero test flag uses the test tag.
     */
    private void reportShow(ImgEntity entity) {
        if (getAdapterPosition() == RecyclerView.NO_POSITION || entity == null) {
            return;
        }
        if (SOURCE_THEME_PACK == sourceType) {
            PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.ThemePackPic);
            return;
        }
        if (entity.getTestFlag() == 0) {
            if ("day".equals(entity.getReleaseType())) {
                PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryLevelPic);
            } else if ("releaseDate".equals(entity.getReleaseType())) {
                PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryOpPic);
            }
        } else {
            PicAnalyzer.getInstance().queueShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryTestPic);
        }
    }

    /**
     * Unlike recycle, this nulls the task reference but leaves the view's current drawable in
     * place, so callers set a new image next.
     */
    private void releaseGif() {
        if (gifTask != null) {
            gifTask.cancel(true);
            gifTask = null;
        }
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Equality is by holder identity, so the shared set keeps one handle per holder.
     */
    public static class GalleryHolderHandle {
        GalleryItemViewHolder holder;

        GalleryHolderHandle(GalleryItemViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Detaches the listener and breaks the holder/listener references both ways. The handle's
         * holder is null afterwards, so this is called once per handle.
         */
        void release() {
            holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(holder.layoutListener);
            holder.layoutListener.holder = null;
            holder.layoutListener = null;
            holder = null;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof GalleryHolderHandle) {
                GalleryHolderHandle h = (GalleryHolderHandle) obj;
                if (holder == null) {
                    return h.holder == null;
                }
                return holder == ((GalleryHolderHandle) obj).holder;
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (holder == null) {
                return 0;
            }
            return holder.hashCode();
        }
    }

    /**
     * Holds the holder in a plain field that release clears, after which onGlobalLayout does
     * nothing.
     */
    private static class VisibilityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        GalleryItemViewHolder holder;

        VisibilityLayoutListener(GalleryItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            if (holder == null) {
                return;
            }
            holder.updateVisibility();
        }
    }

    /**
     * Logs load failures with the message cut to 100 characters. Both callbacks return false, so
     * Glide still passes the result or error drawable on to the target.
     */
    private static class ImageLoadReportListener implements RequestListener<Bitmap> {

        private final String pictureId;

        ImageLoadReportListener(String pictureId) {
            this.pictureId = pictureId;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (e == null) {
                PbnAnalyze.PicLibLoad.logLoadPic(pictureId, null);
            } else {
                String msg = e.getMessage();
                msg = StringUtils.truncate(msg, 100);
                PbnAnalyze.PicLibLoad.logLoadPic(pictureId, msg);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }
}
