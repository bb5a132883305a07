/*
 * Feeds a RecyclerView with one header row at adapter position 0, followed by the saved works.
 * Each list index therefore maps to adapter position index + 1, and every notify call adds that
 * offset. setItems replaces the list, while removeItem and upsertItem edit it in place. They then
 * rescan priorityIndex, the first work with status 2, which upsertItem uses as the insertion point
 * for status-2 works. Attached work holders sit in a weak set so the owner can pause and resume
 * their GIFs together. Header data is stored in an AdapterState, so a header created later still
 * receives values set before it existed.
 */
package com.minovex.business.self.mywork;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.data.db.entities.MyWorkEntity;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class MyWorksAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    Fragment fragment;

    private int priorityIndex = -1;
    private int offset = 0;
    private AdapterState state;

    /**
     * Header data kept between binds; bindHolder hands it to the header through bindProfile.
     */
    public static class AdapterState {
        CardStyle info;
        int value;
    }

    /**
     * Weak keys let a holder that RecyclerView discards be collected even if it was never
     * untracked.
     */
    private Set<MyWorkViewHolder> boundHolders = Collections.newSetFromMap(new WeakHashMap<>());
    private List<MyWorkItem> items = new ArrayList<>();

    public List<MyWorkItem> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * No notify call is made here, so the view still shows old rows until the caller notifies.
     */
    public void clearItems() {
        items.clear();
        priorityIndex = -1;
    }

    /**
     * The given list is copied into the adapter's own list. priorityIndex is taken as given rather
     * than recomputed, and no notify call is made.
     */
    public void setItems(List<MyWorkItem> items, int priorityIndex) {
        this.items.clear();
        this.items.addAll(items);
        this.priorityIndex = priorityIndex;
    }

    /**
     * Returns an adapter position, not a list index, or NO_POSITION when no work has that name.
     */
    public int findPosition(String workName) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            MyWorkItem item = items.get(i);
            if (item.workName.equals(workName)) {
                // +1 for title item
                return i + 1;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Only the first match is removed. priorityIndex is rescanned because removal shifts every
     * later index.
     */
    public boolean removeItem(String workName) {
        int position = 0;
        for (Iterator<MyWorkItem> iterator = this.items.iterator(); iterator.hasNext(); ) {
            MyWorkItem item = iterator.next();
            if (workName.equals(item.workName)) {
                iterator.remove();
                // +1 for title item
                notifyItemRemoved(position + 1);
                updatePriorityIndex();
                return true;
            }
            position++;
        }
        return false;
    }

    /**
     * If contains this item, update the item,
     * else insert the it into the list
     *
     * @return false if the existing item could not be moved, true otherwise
     */
    public boolean upsertItem(String workName, MyWorkEntity workEntity) {
        boolean isContain = false;
        int position = 0;
        for (Iterator<MyWorkItem> iterator = this.items.iterator(); iterator.hasNext(); ) {
            MyWorkItem item = iterator.next();
            if (workName.equals(item.workName)) {
                isContain = true;
                break;
            }
            position++;
        }

        // A new work goes to the top unless its status is 2; then it goes to the start of the
        // status-2 block, or to the end when there is none. Example: in A, B, C with only C at
        // status 2, priorityIndex is 2. A new status-2 D lands at index 2 as A, B, D, C, and
        // adapter position 3 is notified.
        if (!isContain) {
            int newPosition = 0;
            if (workEntity.getStatus() == 2) {
                if (priorityIndex == -1) {
                    newPosition = priorityIndex = items.size();
                } else {
                    newPosition = priorityIndex;
                }
            }
            MyWorkItem newItem = new MyWorkItem(workName, workEntity);
            newItem.highlighted = true;
            items.add(newPosition, newItem);
            // +1 for title item
            notifyItemInserted(newPosition + 1);
            updatePriorityIndex();
            return true;
        }

        MyWorkItem contentItem = items.get(position);
        // An update to any status other than 2 targets index 0, the top of the list.
        int newPosition = 0;
        if (workEntity.getStatus() == 2) {
            // Already in the status-2 block, so it returns early and leaves the stored entity and
            // highlight as they were.
            if (contentItem.getEntity().getStatus() == 2) {
                // The item with the same workName has been in the finish devision,
                // its position will not be changed, ignored
                return true;
            } else {
                // The target is one before the block start because removing the item from above
                // shifts the block up by one. With A, B, C and only C at status 2, A moving to
                // status 2 gets newPosition 1, and remove then add yields B, A, C. With no block,
                // size minus one is the last slot after the removal.
                if (priorityIndex == -1) {
                    newPosition = priorityIndex = items.size() - 1;
                } else {
                    newPosition = priorityIndex - 1;
                    priorityIndex--;
                }
            }
        }

        // The target equals the current index, so the entity is updated in place and only that row
        // refreshes.
        if (newPosition == position) {
            contentItem.setEntity(workEntity);
            contentItem.highlighted = true;
            // +1 for title item
            notifyItemChanged(position + 1);
            updatePriorityIndex();
            return true;
        }

        // A negative target arises only when priorityIndex was 0; the work is then left where it
        // is with its old entity.
        if (newPosition < 0) {
            return false;
        }

        contentItem.setEntity(workEntity);
        contentItem.highlighted = true;
        items.remove(position);
        if (newPosition > position) {
            items.add(newPosition, contentItem);
        } else {
            items.add(newPosition, contentItem);
        }
        // +1 for title item
        notifyItemRangeChanged(1, items.size());
        updatePriorityIndex();
        return true;
    }

    /**
     * Full rescan for the first status-2 work; the result is -1 when there is none.
     */
    private void updatePriorityIndex() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            MyWorkItem contentItem = items.get(i);
            if (contentItem.getEntity().getStatus() == 2) {
                priorityIndex = i;
                return;
            }
        }
        priorityIndex = -1;
    }

    /**
     * The header holder, kept so header data set later can be pushed to it directly.
     */
    private ProfileViewHolder profileViewHolder;


    public MyWorksAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public EmptyViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myworks_title, parent, false);
            profileViewHolder = new ProfileViewHolder(view);
            // Marked not recyclable, so RecyclerView does not put this header holder into its
            // recycled pool.
            profileViewHolder.setIsRecyclable(false);
            return profileViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self, parent, false);
            return new MyWorkViewHolder(view);
        }
    }

    public void bindHolder(EmptyViewHolder viewHolder, int position) {

        // state is still null here when neither setHeaderInfo nor setHeaderValue has been called.
        if (getItemViewType(position) == 1) {
            // title
            ((ProfileViewHolder) viewHolder).bindProfile(fragment, state);
        } else {
            // 0 for title
            final int itemPosition = position - 1;
            // Subtracting one undoes the header offset, so adapter position 3 reads items.get(2).
            MyWorkItem item = items.get(itemPosition);

            MyWorkViewHolder vh = (MyWorkViewHolder) viewHolder;
            vh.bind(item, itemPosition);
            // The listener captures the adapter position from bind time, so a row shifted later
            // without a rebind reports its older position.
            vh.cardView.setOnClickListener(v -> onItemClick(position, item, vh, v));
        }


    }

    /**
     * Forwards a card click to onBindItem together with the holder's image view and the result of
     * getImageSource.
     */
    private void onItemClick(int position, MyWorkItem item, MyWorkViewHolder vh, View v) {
        onBindItem(position, item, vh.imageView, vh.getImageSource());
    }

    protected void onBindItem(int position, MyWorkItem item, ImageView imageView, Object imageSource) {
        // subclasses handle the item click
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header type 1; every other position is a work row of type 2.
        return position < 1 ? 1 : 2;
    }

    /**
     * Only holders currently in the set are reached, so rows detached from the window are skipped.
     */
    public void releaseHolders() {
        for (MyWorkViewHolder holder : boundHolders) {
            holder.pauseGif();
        }
    }

    public void startHolders() {
        for (MyWorkViewHolder holder : boundHolders) {
            holder.resumeGif();
        }
    }

    /**
     * Called on attach; only work holders are tracked, never the header.
     */
    public void trackHolder(EmptyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MyWorkViewHolder) {
            boundHolders.add((MyWorkViewHolder) holder);
        }
    }

    public void untrackHolder(EmptyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MyWorkViewHolder) {
            boundHolders.remove(holder);
        }
    }

    /**
     * Lets a work holder free its image resources once RecyclerView recycles it.
     */
    public void recycleHolder(EmptyViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MyWorkViewHolder) {
            ((MyWorkViewHolder) holder).recycle();
        }
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull EmptyViewHolder holder) {
        trackHolder(holder);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EmptyViewHolder holder) {
        untrackHolder(holder);
    }

    @Override
    public void onViewRecycled(@NonNull EmptyViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public int getItemCount() {
        // +1 for title item
        return items.size() + 1;
    }

    /**
     * Header display values with their defaults; ItemInfo.applyTo fills fallbackUrl, progress and
     * visibility.
     */
    public static class CardStyle {
        String title = "";
        String thumbPath = "";
        String fallbackUrl ="";
        int progress = 0;
        int visibility = View.GONE;
        boolean selected;
        int placeholderRes = R.drawable.default_user_upload;
    }

    /**
     * The state is created lazily so the values are kept until a header exists. A header already
     * created is updated at once; otherwise bindHolder passes the stored info later.
     */
    public void setHeaderInfo(Fragment mywellFragment, CardStyle info) {
        if (this.state == null) {
            this.state = new AdapterState();
        }
        this.state.info = info;

        if (this.profileViewHolder != null) {
            this.profileViewHolder.bindUserData(mywellFragment, info);
        }


    }

    /**
     * Same pattern as setHeaderInfo, applied to the count passed to setAchieveCount.
     */
    public void setHeaderValue(int value) {
        if (this.state == null) {
            this.state = new AdapterState();
        }
        this.state.value = value;
        if (this.profileViewHolder != null) {
            this.profileViewHolder.setAchieveCount(value);
        }
    }
}
