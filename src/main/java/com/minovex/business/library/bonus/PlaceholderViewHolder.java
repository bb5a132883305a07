/*
 * An ImageViewHolder whose bind, onViewRecycled and clearImage do nothing. Callers can treat it
 * like any other holder while its cell loads no image and sends no analytics.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.minovex.data.db.entities.ImgEntity;

public class PlaceholderViewHolder extends ImageViewHolder {

    public PlaceholderViewHolder(@NonNull View itemView, int targetSize, Rect visibleRect) {
        super(itemView, targetSize, visibleRect);
    }

    @Override
    public void bind(ImgEntity entity, int index) {

    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    public void clearImage() {
    }
}
