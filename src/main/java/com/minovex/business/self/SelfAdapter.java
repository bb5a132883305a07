/*
 * Backs the works grid with a mutable list of SelfItem that callers fill through getItems and then
 * notify. Each RecyclerView callback is forwarded to a public helper that casts the holder to
 * WorkImageHolder, which createHolder always builds. Attached holders are tracked so GIF playback
 * can be paused and resumed together. Taps and deeplink auto-opens both end in the overridable
 * onItemImageClick.
 */
package com.minovex.business.self;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SelfAdapter  extends RecyclerView.Adapter {

    /**
     * Returned as-is by getItems; whoever changes it must call the matching notify method.
     */
    private final List<SelfItem> items;
    private final Context context;


    private int pendingCount = 0;

    /**
     * The set has weak keys, so it never keeps a holder alive. It holds only holders between
     * attach and detach.
     */
    private Set<WorkImageHolder> attachedHolders = Collections.newSetFromMap(
            new WeakHashMap<WorkImageHolder, Boolean>());

    public SelfAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    public List<SelfItem> getItems() {
        return items;
    }

    public WorkImageHolder createHolder(ViewGroup parent, int viewType) {
        return new WorkImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self, parent, false));
    }

    /**
     * Starts GIFs only on holders attached at this moment; recycled or detached holders are
     * skipped.
     */
    public void resumeHolders() {
        for (WorkImageHolder holder : attachedHolders) {
            holder.startGif();
        }
    }

    public void pauseHolders() {
        for (WorkImageHolder holder : attachedHolders) {
            holder.stopGif();
        }
    }

    public void registerHolder(WorkImageHolder holder) {
        // Calls the base RecyclerView.Adapter method directly, because the override of
        // onViewAttachedToWindow routes back here.
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder);
    }

    public void unregisterHolder(WorkImageHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachedHolders.remove(holder);
    }

    public void recycleHolder(WorkImageHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder free what it loaded for its previous item before it is reused.
        holder.release();
    }

    public void bindHolder(WorkImageHolder viewHolder, int position) {
        SelfItem item = items.get(position);

        // The listener captures the position at bind time. A stale listener could report an old
        // index if items move without a rebind.
        viewHolder.cardView.setOnClickListener(v -> onHolderClick(position, item, viewHolder, v));


        viewHolder.bind(item, position);
        // pendingOpen is cleared before opening, so a deeplinked item opens once even when it is
        // bound again.
        if (item.pendingOpen) {
            item.pendingOpen = false;
            onItemImageClick(position, item, viewHolder.imageView);
        }
    }

    private void onHolderClick(int position, SelfItem item, WorkImageHolder viewHolder, View v) {
        onItemImageClick(position, item, viewHolder.imageView);
    }

    /**
     * Does nothing here; subclasses supply the action for a tap.
     */
    protected void onItemImageClick(int position, SelfItem item, ImageView imageView) { }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((WorkImageHolder) viewHolder, position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        registerHolder((WorkImageHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        unregisterHolder((WorkImageHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((WorkImageHolder) holder);
    }
}
