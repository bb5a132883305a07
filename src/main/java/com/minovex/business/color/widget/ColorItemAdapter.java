/*
 * Backs a horizontal list of colour cells and tracks which indices have been dropped as cells
 * finish. setItems takes the list by reference, can remove items whose filled count equals their
 * total, and records indices in two ascending lists, removedPositions and visiblePositions.
 * Binding a locked cell runs its unlock animation; when it ends, the item is taken out of the
 * shared list and markRemoved records its position value and tells the ItemRemoveListener. The
 * lookup methods use these lists to translate between indices, item position values and adapter
 * positions.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.color.fill.view.FillCircleDrawable;
import com.minovex.color.fill.view.ProgressRingFactory;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorItemAdapter extends RecyclerView.Adapter {

    private ColorItemListener clickListener;
    private List<ColorItem> items;
    private final FillCircleDrawable.Params fillStyle;
    /**
     * Kept ascending by setItems and markRemoved. getVisiblePosition stops scanning at the first
     * larger value, so it depends on this order.
     */
    private List<Integer> removedPositions;
    /**
     * Kept ascending. findFirstVisibleAfter and findLastVisibleBefore return indices into this
     * list rather than its values.
     */
    private List<Integer> visiblePositions;
    /**
     * Set on each setItems call. When false, finished cells stay in the list and removal only
     * triggers a full refresh.
     */
    private boolean animateRemoval;
    private ItemRemoveListener removeListener;

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((ColorCellHolder) holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorCellHolder) holder, position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return createColorHolder(parent, viewType);
    }

    /**
     * The list is changed in place, so filled items also disappear from the caller's list.
     * Example: items at 3/3, 1/4 and 5/5 filled with animation true leave only the second item,
     * removedPositions [0, 2] and visiblePositions [1]. A null list clears both tracking lists, so
     * the count and find methods report empty results.
     */
    public void setItems(List<ColorItem> list, boolean animation) {
        items = list;
        animateRemoval = animation;
        if (list != null) {
            removedPositions = new ArrayList<>();
            visiblePositions = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                visiblePositions.add(i);
            }
            if (animation) {
                int index = 0;
                Iterator<ColorItem> it = items.iterator();
                while (it.hasNext()) {
                    ColorItem item = it.next();
                    if (item.filled == item.total) {
                        it.remove();
                        removedPositions.add(index);
                        // Integer.valueOf makes remove drop the entry by value rather than by list
                        // index.
                        visiblePositions.remove(Integer.valueOf(index));
                    }
                    index++;
                }
            }
        } else {
            removedPositions = null;
            visiblePositions = null;
        }
    }

    public void setRemoveListener(ItemRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public ColorItemAdapter(Context context) {
        Resources resources = context.getResources();

        fillStyle = new FillCircleDrawable.Params();
        fillStyle.pathStrokeWidth = resources.getDimensionPixelSize(R.dimen.cs_path_stroke_width);
        fillStyle.progressStrokeWidth = resources.getDimensionPixelSize(R.dimen.cs_progress_width);
        fillStyle.radius = resources.getDimensionPixelSize(R.dimen.cs_circle_radius);
        fillStyle.textSize = resources.getDimensionPixelSize(R.dimen.cs_text_size);
        fillStyle.trackColor = resources.getColor(R.color.cs_progress_bg_color);
        fillStyle.progressColor = resources.getColor(R.color.cs_progress_color);
        fillStyle.path = ProgressRingFactory.createPath(fillStyle.radius, fillStyle.progressStrokeWidth);
    }

    /**
     * Linear search for the item whose position value equals id. It returns that item's current
     * index in items, or -1 if there is no match or no list.
     */
    public int getPositionById(int id) {
        if (items == null) {
            return -1;
        }

        int position = 0;
        for (ColorItem item : items) {
            if (item.position == id) {
                return position;
            }
            position++;
        }

        return -1;
    }

    /**
     * Maps an index to its current list index by subtracting the number of removed indices below
     * it, and returns -2 if the index itself was removed. With removed [0, 2], position 3 gives 3
     * - 2 = 1 and position 2 gives -2. removedPositions must not be null.
     */
    public int getVisiblePosition(int position) {
        List<Integer> removedList = removedPositions;
        int removeCount = 0;
        for (int removed : removedList) {
            if (removed < position) {
                removeCount++;
            } else if (removed == position) {
                return -2;
            } else {
                break ;
            }
        }
        int visiblePosition = position - removeCount;
        return visiblePosition;
    }

    public int getVisibleCount() {
        if (visiblePositions == null) {
            return 0;
        }
        return visiblePositions.size();
    }

    /**
     * Returns the index within visiblePositions of the first value greater than start. It returns
     * 0 when no value is greater, wrapping to the start, and -1 when nothing is visible. With [1,
     * 4, 6], start 4 gives 2 and start 6 gives 0.
     */
    public int findFirstVisibleAfter(int start) {
        if (visiblePositions == null || visiblePositions.size() == 0) {
            return -1;
        }
        for (int i = 0; i < visiblePositions.size(); i++) {
            int position = visiblePositions.get(i);
            if (position > start) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Compares end with the position value of the last item. When that item is selected and at
     * least two remain, the item before it is used instead; the result is true when end is at or
     * past that value.
     */
    public boolean isAtOrAfterLast(int end) {
        if (visiblePositions == null || visiblePositions.size() == 0) {
            return false;
        }
        int lastPosition = -1;
        int count = items.size();
        if (count != 0) {
            ColorItem lastItem = items.get(count - 1);
            if (lastItem.selected && count > 1) {
                lastItem = items.get(count - 2);
            }
            lastPosition = lastItem.position;
            if (end >= lastPosition) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Scans visiblePositions from the end and returns the index of the last value below end. It
     * returns 0 when no value is below and -1 when the list is empty. With [1, 4, 6], end 5 gives
     * 1 and end 1 gives 0.
     */
    public int findLastVisibleBefore(int end) {
        if (visiblePositions == null || visiblePositions.size() == 0) {
            return -1;
        }
        for (int i = visiblePositions.size() - 1; i >= 0; i--) {
            int position = visiblePositions.get(i);
            if (position < end) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the stored value itself, not a list index as the two find methods do.
     */
    public int getFirstVisibleIndex() {
        if (visiblePositions == null || visiblePositions.size() == 0) {
            return -1;
        }
        return visiblePositions.get(0);
    }

    public void setClickListener(ColorItemListener listener) {
        clickListener = listener;
    }

    /**
     * Cancels any running cell animation so a recycled holder does not keep animating while it is
     * bound to another item.
     */
    public void recycleHolder(ColorCellHolder holder) {
        super.onViewRecycled(holder);
        holder.cancelAnimations();
    }

    public ColorCellHolder createColorHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return ColorCellHolder.create(context, fillStyle);
    }

    public void bindHolder(ColorCellHolder holder, int position) {
        ColorItem item = items.get(position);
        holder.bind(item, this::onItemClicked);

        View view = holder.itemView;
        // Cells with progress or a pending unlock are drawn at full size; all others are drawn at
        // 80 %.
        if (item.hasProgress || item.locked) {
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);
        }

        // Locked works as a one-shot trigger. Clearing locked and disabled before animating means
        // a later rebind of the same item does not replay the unlock.
        if (item.locked) {
            item.locked = false;
            item.disabled = false;
            if (animateRemoval) {
                item.selected = true;
            }

            holder.startAnimation(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The holder is pinned for the duration so that RecyclerView does not rebind
                    // it to another item mid-animation.
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A holder without an adapter position goes through removeItemDirect, which
                    // refreshes the whole list instead of notifying a single removal.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        removeItemDirect(item, position);
                    } else {
                        removeItem(item, position);
                    }
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, animateRemoval);
        } else if (item.disabled) {
            // A disabled cell animates its progress once, then refreshes the whole list on either
            // end or cancel.
            item.disabled = false;
            holder.animateProgress(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyDataSetChanged();
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyDataSetChanged();
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<ColorItem> getItems() {
        return items;
    }

    private void onItemClicked(ColorItem item, ColorCellHolder holder) {
        // Uses the holder's current adapter position rather than the one at bind time, and ignores
        // clicks while it has none (-1).
        int position = holder.getAdapterPosition();
        if (clickListener != null && position >= 0) {
            clickListener.onColorChanged(position, item);
        }
    }

    /**
     * Finds the item with indexOf rather than trusting the passed position, which can be outdated
     * after earlier removals. The item's position value is what gets recorded as removed.
     */
    public void removeItem(ColorItem item, int position) {
        int index = item.position;
        if (animateRemoval) {
            int selectPos = items.indexOf(item);
            items.remove(item);
            notifyItemRemoved(selectPos);
            markRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeItemDirect(ColorItem item, int index) {
        int position = item.position;
        if (animateRemoval) {
            int selectPos = items.indexOf(item);
            items.remove(item);
            notifyDataSetChanged();
            markRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts index before the first larger value to keep the list ascending: [0, 5] plus 2
     * becomes [0, 2, 5]. It then drops index from visiblePositions by value and passes it to the
     * listener.
     */
    protected void markRemoved(int index) {
        int i = 0;
        int count = removedPositions.size();
        for (; i < count; i++) {
            int pos = removedPositions.get(i);
            if (pos > index) {
                break ;
            }
        }
        removedPositions.add(i, index);
        visiblePositions.remove(Integer.valueOf(index));
        if (removeListener != null) {
            removeListener.onItemRemoved(index);
        }
    }

    public interface ItemRemoveListener {
        void onItemRemoved(int position);
    }
}
