/*
 * Feeds GalleryItem rows into a RecyclerView and queues a show-rate analytics event when a row is
 * clicked. Each row is inflated with a shared image size, screen rectangle and set of load
 * handles. The RecyclerView lifecycle overrides forward to the public attachHolder, detachHolder
 * and recycleHolder methods, which start, pause or recycle each holder's animation. Holders are
 * kept in a weak set from creation until recycling, so pauseHolders and resumeHolders can stop or
 * resume all of them at once. cancelAllLoads releases every pending load handle the holders
 * registered.
 */
package com.minovex.business.library.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.TextureSizes;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class GalleryAdapter extends RecyclerView.Adapter {

    /**
     * Edge length handed to every holder: TextureSizes.pickSize applied to half the screen width
     * on tablets, or to the s174 dimension otherwise.
     */
    public final int imageSize;
    private final List<GalleryItem> items;
    /**
     * Full-screen rectangle (0, 0, width, height), taken once at construction and shared by all
     * holders.
     */
    private final Rect bounds;
    /**
     * Shared with every holder at creation; cancelAllLoads releases each handle in it and then
     * empties it.
     */
    private final Set<GalleryItemViewHolder.GalleryHolderHandle> cancelables;
    /**
     * Weak keys let holders that are garbage collected drop out without a recycle call. Entries
     * are added in createItemHolder, not on attach, so this can include holders that are currently
     * off screen.
     */
    private Set<GalleryItemViewHolder> attachedHolders = Collections.newSetFromMap(new WeakHashMap<>());
    private String source;

    private int galleryType;

    private int itemCounter = 0;

    public GalleryAdapter(Context context, String source, int type) {
        int pageWidth;
        if (DeviceUtils.isTablet(context)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            pageWidth = dm.widthPixels;
            pageWidth /= 2;
        } else {
            pageWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.s174);
        }

        imageSize = TextureSizes.pickSize(pageWidth);
        galleryType = type;

        items = new ArrayList<>();
        bounds = new Rect();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        bounds.set(0, 0, dm.widthPixels, dm.heightPixels);
        cancelables = new HashSet<>();
        this.source = source;
    }

    public void cancelAllLoads() {
        for (GalleryItemViewHolder.GalleryHolderHandle localCancelable : cancelables) {
            localCancelable.release();
        }
        cancelables.clear();
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    /**
     * Calls the base Adapter method directly rather than this class's override, which delegates
     * back here and would otherwise recurse; attachHolder and recycleHolder do the same.
     */
    public void detachHolder(GalleryItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.pauseGif();
    }

    public void attachHolder(GalleryItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.startGif();
    }

    public void pauseHolders() {
        for (GalleryItemViewHolder attachedHolder : attachedHolders) {
            attachedHolder.stopGif();
        }
    }

    public void resumeHolders() {
        for (GalleryItemViewHolder attachedHolder : attachedHolders) {
            attachedHolder.resumeGif();
        }
    }


    /**
     * Removing the holder after recycling it means later pauseHolders and resumeHolders calls skip
     * it.
     */
    public void recycleHolder(GalleryItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
        attachedHolders.remove(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((GalleryItemViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((GalleryItemViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((GalleryItemViewHolder) holder);
    }

    /**
     * Picks the analytics event from the image's access data. For gallery type 2 the type starts
     * as CLICK_UNLOCK, becomes CLICK_PURCHASE for unlock type 20 or CLICK_VIDEO for 10, and is
     * always reported from ThemePackPic. Other galleries use CLICK_UNLOCK when the image is
     * accessible, else CLICK_VIDEO. A nonzero test index reports LibraryTestPic. Test index 0
     * reports LibraryLevelPic for source tag "day", LibraryOpPic for "releaseDate", and nothing
     * for any other tag.
     */
    protected void reportClick(int position, ImgEntityAccessProxy proxy, ImageView iv, Object model) {
        PbnAnalyze.PicShowRate.Type type;
        if (2 == galleryType) {
            type = PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK;
            if (proxy.getUnlockType() == 20) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_PURCHASE;
            } else if (proxy.getUnlockType() == 10) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            }
            PicAnalyzer.getInstance().queueRate(proxy.getId(), type, PbnAnalyze.PicShowRate.From.ThemePackPic);
        } else {
            type = proxy.isAccessible() ? PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK
                    : PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            if (proxy.getTestIndex() == 0) {
                if ("day".equals(proxy.getSourceTag())) {
                    PicAnalyzer.getInstance().queueRate(proxy.getId(), type,
                            PbnAnalyze.PicShowRate.From.LibraryLevelPic);
                } else if ("releaseDate".equals(proxy.getSourceTag())) {
                    PicAnalyzer.getInstance().queueRate(proxy.getId(), type,
                            PbnAnalyze.PicShowRate.From.LibraryOpPic);
                }
            } else {
                PicAnalyzer.getInstance().queueRate(proxy.getId(), type,
                        PbnAnalyze.PicShowRate.From.LibraryTestPic);
            }
        }
    }

    /**
     * Each new holder joins attachedHolders immediately and keeps references to the shared bounds
     * and cancelables.
     */
    public GalleryItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        GalleryItemViewHolder holder = new GalleryItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_library_gallery, parent, false),
                imageSize,
                bounds,
                cancelables,
                galleryType);
        attachedHolders.add(holder);
        return holder;
    }

    public void bindHolder(GalleryItemViewHolder holder, int position) {
        GalleryItem item = items.get(position);
        holder.bind(item, position, source);
        // The listener is replaced on each bind and captures the position and item passed to that
        // bind.
        holder.rootLayout.setOnClickListener(v -> onItemClick(position, item, holder, v));
        Logger.debug("LibraryGalleryAdapter", "bind " + holder.getItem().img.getId());
    }

    private void onItemClick(int position, GalleryItem item, GalleryItemViewHolder holder, View v) {
        reportClick(position, item.img, holder.imageView, holder.getModel());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
