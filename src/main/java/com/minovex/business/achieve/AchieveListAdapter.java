/*
 * Outer adapter of the achievement screen, with one row per entry of items. Callers fill items
 * through getItems and then notify the adapter; each bind hands the entry, its position and this
 * adapter as the callback to AchieveViewHolder. notifyChanged and notifyAt do nothing here, so tap
 * handling comes from a subclass that overrides them.
 */
package com.minovex.business.achieve;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.data.userachieve.Achieve;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.List;

public class AchieveListAdapter extends RecyclerView.Adapter implements AchieveCallback {

    /**
     * Final and handed out directly by getItems, so callers change it in place.
     */
    private final List<Achieve> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        bindItemHolder((AchieveViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder itemHolder = createCardHolder(viewGroup, i);

        return itemHolder;
    }

    public List<Achieve> getItems() {
        return items;
    }

    public AchieveViewHolder createCardHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achieve_card, parent, false);
        return new AchieveViewHolder(root);

    }

    public void bindItemHolder(@NonNull AchieveViewHolder holder, int position) {
        holder.bindCard(items.get(position), position, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void notifyChanged(Achieve achieve) {

    }

    @Override
    public void notifyAt(int position, Achieve achieve) {

    }

}
