package com.minovex.business.daily.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.daily.util.DailyClaimItem;
import com.minovex.business.daily.util.DailyFooterHolder;
import com.minovex.business.daily.util.DailyListItem;
import com.minovex.business.daily.util.DailyViewHolder;
import com.minovex.business.daily.util.ImageItem;
import com.minovex.business.daily.util.MonthGrouper;
import com.minovex.business.daily.util.MonthHeader;
import com.minovex.common.util.Cancellable;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily list: the gift at position 0 (when there is a claim item), then the pictures grouped
 * under month titles. View types: 1 gift (full row), 2 month title (full row), 3 square picture
 * and 4 wallpaper picture (one of two columns each).
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyViewHolder> {

    static final int TYPE_GIFT = 1;
    static final int TYPE_MONTH = 2;
    static final int TYPE_IMAGE = 3;
    static final int TYPE_WALLPAPER = 4;

    public interface ClaimListener {
        /**
         * A tap on the gift. shouldAnimate: it is today's gift; alreadyClaimed: it was opened.
         */
        void onClaim(boolean shouldAnimate, boolean alreadyClaimed, ImageItem item, DailyGiftHolder giftHolder);

        void onItemClick(int position, ImageItem item, ImageView coverView, Object extra);
    }

    /** Pixel size of a picture cell (half the screen width). */
    public final int thumbSize;

    private final Context context;
    private final List<DailyListItem> items = new ArrayList<>();
    private DailyClaimItem claimItem;
    private DailyGiftHolder giftHolder;
    private ClaimListener claimListener;

    /** Last time of day handed to updateRange, -1 until the first call. */
    private int rangeHour = -1;
    private int rangeMin;
    private int rangeSec;

    /** Picture just moved from the gift into the list, faded in when it is bound. */
    private ImageItem highlightItem;
    private Cancellable pendingCancellable;

    public DailyAdapter(Context context) {
        this.context = context;
        this.thumbSize = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void setClaimListener(ClaimListener listener) {
        this.claimListener = listener;
    }

    public List<DailyListItem> getItems() {
        return items;
    }

    /**
     * Appends pictures, continuing the last month's section or starting new month titles.
     */
    public void addItems(List<ImageItem> imageItems) {
        if (imageItems == null || imageItems.isEmpty()) {
            return;
        }
        MonthGrouper.appendToMonth(imageItems, items);
    }

    public void clearItems() {
        items.clear();
        claimItem = null;
    }

    /**
     * Puts the gift at position 0, replacing a previous one. A null item is ignored.
     */
    public void addClaimItem(DailyClaimItem item) {
        if (item == null) {
            return;
        }
        if (claimItem != null) {
            items.remove(claimItem);
        }
        claimItem = item;
        items.add(0, item);
    }

    public DailyClaimItem getClaimItem() {
        return claimItem;
    }

    /** The holder currently showing the gift, or null when it is not bound. */
    public DailyGiftHolder getGiftHolder() {
        return giftHolder;
    }

    /**
     * Time of day (hour, minute, second) for the gift's countdown to midnight.
     */
    public void updateRange(int hour, int min, int sec) {
        rangeHour = hour;
        rangeMin = min;
        rangeSec = sec;
        if (giftHolder != null) {
            giftHolder.updateCountdown(hour, min, sec);
        }
    }

    /**
     * Number of pictures among the first maxIndex + 1 list positions.
     */
    public int countUpTo(int maxIndex) {
        int count = 0;
        for (int i = 0; i <= maxIndex && i < items.size(); i++) {
            if (items.get(i) instanceof ImageItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * First claim step: the opened picture joins the list right under the gift, in its month's
     * section (a new month title is added when the first section is another month).
     */
    public Runnable stageOne(ImageItem item) {
        return () -> {
            if (item == null || items.contains(item)) {
                return;
            }
            int start = claimItem != null && !items.isEmpty() && items.get(0) == claimItem ? 1 : 0;
            highlightItem = item;
            if (start < items.size() && items.get(start) instanceof MonthHeader
                    && sameMonth((MonthHeader) items.get(start), item)) {
                items.add(start + 1, item);
                notifyItemInserted(start + 1);
            } else {
                items.add(start, MonthGrouper.createHeader(item));
                items.add(start + 1, item);
                notifyItemRangeInserted(start, 2);
            }
        };
    }

    /**
     * Second claim step: the gift turns into the placeholder of the next gift, which the daily
     * feed fills in later.
     */
    public Runnable stageTwo(ImageItem item) {
        return () -> {
            if (claimItem == null) {
                return;
            }
            claimItem.visible = false;
            claimItem.claimed = false;
            claimItem.empty = false;
            claimItem.imageItem = null;
            int index = items.indexOf(claimItem);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        };
    }

    /**
     * Ends the claim: the gift can no longer be opened today and shows the countdown again.
     */
    public void finishClaim() {
        if (claimItem != null) {
            claimItem.claimable = false;
        }
        if (giftHolder != null && rangeHour >= 0) {
            giftHolder.updateCountdown(rangeHour, rangeMin, rangeSec);
        }
    }

    /**
     * The fade-in of the picture moved into the list, if one is running; handed out once.
     */
    public Cancellable getPendingCancellable() {
        Cancellable c = pendingCancellable;
        pendingCancellable = null;
        return c;
    }

    private static boolean sameMonth(MonthHeader header, ImageItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.timestamp);
        return header.month == calendar.get(Calendar.MONTH) && header.year == calendar.get(Calendar.YEAR);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= items.size()) {
            return TYPE_MONTH;
        }
        DailyListItem item = items.get(position);
        if (item instanceof DailyClaimItem) {
            return TYPE_GIFT;
        }
        if (item instanceof ImageItem) {
            ImageItem image = (ImageItem) item;
            if (image.entity != null && TextUtils.equals(image.entity.getSizeType(), "wallpaper")) {
                return TYPE_WALLPAPER;
            }
            return TYPE_IMAGE;
        }
        return TYPE_MONTH;
    }

    @NonNull
    @Override
    public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_GIFT: {
                View view = inflater.inflate(R.layout.item_daily_gift, parent, false);
                sizeImage(view.findViewById(R.id.ivImage), thumbSize, thumbSize);
                sizeImage(view.findViewById(R.id.ivImageHide), thumbSize, thumbSize);
                return new DailyGiftHolder(view, thumbSize);
            }
            case TYPE_IMAGE:
            case TYPE_WALLPAPER: {
                View view = inflater.inflate(R.layout.item_daily_image, parent, false);
                int height = viewType == TYPE_WALLPAPER ? thumbSize * 16 / 9 : thumbSize;
                sizeImage(view.findViewById(R.id.ivImage), ViewGroup.LayoutParams.MATCH_PARENT, height);
                return new DailyFooterHolder(view);
            }
            default:
                return new MonthHolder(inflater.inflate(R.layout.item_daily_month, parent, false));
        }
    }

    private static void sizeImage(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
        DailyListItem item = items.get(position);
        if (holder instanceof DailyGiftHolder && item instanceof DailyClaimItem) {
            bindGift((DailyGiftHolder) holder, (DailyClaimItem) item);
        } else if (holder instanceof DailyFooterHolder && item instanceof ImageItem) {
            bindImage((DailyFooterHolder) holder, (ImageItem) item);
        } else if (holder instanceof MonthHolder && item instanceof MonthHeader) {
            ((MonthHolder) holder).title.setText(((MonthHeader) item).title);
        }
    }

    private void bindGift(DailyGiftHolder holder, DailyClaimItem item) {
        giftHolder = holder;
        item.claimable = item.visible && !item.claimed && item.imageItem != null;
        holder.bind(item);
        if (rangeHour >= 0) {
            holder.updateCountdown(rangeHour, rangeMin, rangeSec);
        }
        holder.itemView.setOnClickListener(v -> {
            if (claimListener != null) {
                claimListener.onClaim(item.visible, item.claimed, item.imageItem, holder);
            }
        });
    }

    private void bindImage(DailyFooterHolder holder, ImageItem item) {
        holder.bind(item, thumbSize);
        holder.itemView.setOnClickListener(v -> {
            int index = items.indexOf(item);
            if (claimListener != null && index >= 0) {
                claimListener.onItemClick(index, item, holder.targetView, holder.getLoadedUrl());
            }
        });
        if (item == highlightItem) {
            highlightItem = null;
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(600);
            holder.itemView.startAnimation(fadeIn);
            pendingCancellable = fadeIn::cancel;
        }
    }

    @Override
    public void onViewRecycled(@NonNull DailyViewHolder holder) {
        super.onViewRecycled(holder);
        holder.unbind();
        if (holder == giftHolder) {
            giftHolder = null;
        }
    }

    static class MonthHolder extends DailyViewHolder {
        final TextView title;

        MonthHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
