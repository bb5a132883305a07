/*
 * A plain RecyclerView holder that only wraps the given item view, adding no behavior.
 */
package com.minovex.business.self.mywork;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
