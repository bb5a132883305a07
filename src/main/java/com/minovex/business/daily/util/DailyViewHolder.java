package com.minovex.business.daily.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder whose bind and recycle hooks do nothing unless a subclass overrides them.
 */
public abstract class DailyViewHolder extends RecyclerView.ViewHolder {
    public DailyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind() {

    }

    /**
     * Called when the holder's data goes away (recycled or adapter cleared).
     */
    public void unbind() {

    }

    @Deprecated
    public void recycle() {

    }
}
