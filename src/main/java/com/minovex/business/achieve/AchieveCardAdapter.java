/*
 * Adapter for the inner horizontal list of one achievement row; it always shows exactly one card,
 * for the achievement set by setItem. setup stores the callback and the row's position in the
 * outer list. A tap on the card root calls notifyChanged. A tap on its tips area calls notifyAt
 * with the stored outer position, not the inner position, which is always 0.
 */
package com.minovex.business.achieve;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.data.userachieve.Achieve;
import com.tapgames.coloringtap.R;

public class AchieveCardAdapter extends RecyclerView.Adapter {


    AchieveCallback listener;
    Achieve achieve;
    /**
     * Outer list position, passed back to notifyAt so the outer adapter can rebind that row.
     */
    private int position;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((AchieveViewHolder2) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public AchieveViewHolder2 createHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.achieve_subitem, parent, false);
        return new AchieveViewHolder2(root);

    }

    public void bindHolder(@NonNull AchieveViewHolder2 holder, int position) {
        holder.bind(achieve, position);
        holder.rootView.setOnClickListener(v -> onItemClick(v));
        holder.tipsContainer.setOnClickListener(v -> onPeriodClick(v));

    }

    private void onItemClick(View v) {
        if (listener != null) {
            listener.notifyChanged(achieve);
        }
    }

    private void onPeriodClick(View v) {
        if (listener != null) {
            listener.notifyAt(position, achieve);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public void setItem(Achieve item) {
        this.achieve = item;
    }

    public void setup(AchieveCallback cb, int position) {
        this.listener = cb;
        this.position = position;
    }
}
