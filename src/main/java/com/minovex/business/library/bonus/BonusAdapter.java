/*
 * Shows bonus pictures in a RecyclerView. Each BonusItem's view type picks a layout and holder,
 * the holder binds the item's image entity, and a click on a view type 1 item queues a
 * click-unlock rate event. The item size and screen rectangle are computed once in the constructor
 * and handed to every holder. getData returns the backing list itself, so callers fill it
 * directly, and the adapter sends no change notifications of its own.
 */
package com.minovex.business.library.bonus;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.TextureSizes;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.List;

public class BonusAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private final List<BonusItem> mList;
    /**
     * Full display bounds starting at the origin. The same Rect object is shared by reference with
     * every holder created here.
     */
    private final Rect mScreenRect = new Rect();
    /**
     * Result of TextureSizes.pickSize applied to the raw item width; it is public so code outside
     * the adapter can read it.
     */
    public final int itemSize;

    BonusAdapter(Context context) {
        // On large screens an item is half the display width, so a 1600 px wide display gives 800
        // px; otherwise the fixed s174 dimension is used.
        boolean useWindowPx = DeviceUtils.isLargeScreen(context);
        int itemWidth;
        if (useWindowPx) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            itemWidth = dm.widthPixels / 2;
        } else {
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.s174);
        }
        itemSize = TextureSizes.pickSize(itemWidth);
        mList = new ArrayList<>();

        // The bounds are set only here, so a later change in display size is not reflected in
        // holders.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public List<BonusItem> getData() {
        return mList;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ImageViewHolder holder) {
        // Runs the holder's own onViewRecycled as soon as it leaves the window, not only when
        // RecyclerView actually recycles it.
        super.onViewDetachedFromWindow(holder);
        holder.onViewRecycled();
    }

    /**
     * Protected hook for clicks. Only view type 1 items log a CLICK_UNLOCK rate from the library
     * bonus list; type 0 items log nothing here.
     */
    protected void onItemClick(int pos, BonusItem bonusItem, ImageView imageView, Object source) {
        if (bonusItem.getViewType() == 1) {
            PicAnalyzer.getInstance().queueRate(bonusItem.imgEntity.getId(),
                    PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK,
                    PbnAnalyze.PicShowRate.From.LibraryBonusPic);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's view type drives createHolder: 0 or 1, and any other value makes holder
        // creation throw.
        return mList.get(position).getViewType();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull ImageViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image so a reused holder does not briefly show the previous picture.
        holder.clearImage();
    }

    /**
     * Type 0 inflates the placeholder layout into a PlaceholderViewHolder and type 1 inflates the
     * bonus layout into an ImageViewHolder; both receive the same size and rect. Passing
     * attachToRoot false leaves attaching to RecyclerView.
     */
    public ImageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        ImageViewHolder holder;
        switch (viewType) {
            case 0:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_facebook, parent, false);
                holder = new PlaceholderViewHolder(view1, itemSize, mScreenRect);
                break;
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_bonus, parent, false);
                holder = new ImageViewHolder(view, itemSize, mScreenRect);
                break;
            default:
                throw new RuntimeException("Unknown Bonus ViewType");
        }

        return holder;
    }

    public void bindHolder(@NonNull ImageViewHolder holder, int position) {
        BonusItem item = mList.get(position);
        holder.bind(item.imgEntity, position);
        // The listener captures this bind's position and item, so only a rebind updates what a
        // click reports.
        holder.rootLayout.setOnClickListener((view) -> this.handleClick(position, item, holder, view));
    }

    private void handleClick(int position, BonusItem item, ImageViewHolder holder, View view) {
        // Forwards the holder's image view and its getSource value along with the captured
        // position and item.
        this.onItemClick(position, item, holder.imageView, holder.getSource());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
