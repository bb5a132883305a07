package com.minovex.business.daily.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.GlideApp;
import com.tapgames.coloringtap.R;

/**
 * Cell of one daily picture: the thumbnail (targetView, also where the opened gift flies to), a
 * cover drawn over it (coverView, shown for today's picture) and the day of the month.
 */
public class DailyFooterHolder extends DailyViewHolder {

    public final ImageView targetView;
    public final View coverView;
    private final TextView dayText;
    private String loadedUrl;

    public DailyFooterHolder(@NonNull View itemView) {
        super(itemView);
        targetView = itemView.findViewById(R.id.ivImage);
        coverView = itemView.findViewById(R.id.vCover);
        dayText = itemView.findViewById(R.id.tvDay);
    }

    /**
     * Shows the picture at size x size pixels; returns the URL loaded (null without a picture).
     */
    public String bind(ImageItem item, int size) {
        dayText.setText(item.progress > 0 ? String.valueOf(item.progress) : "");
        coverView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        loadedUrl = null;
        if (item.entity == null) {
            targetView.setImageDrawable(null);
            return null;
        }
        String url = item.entity.getThumbnailUrl(size, size);
        loadedUrl = url;
        GlideApp.with(targetView).load(url).into(targetView);
        return url;
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    @Override
    public void recycle() {
        GlideApp.with(targetView).clear(targetView);
        loadedUrl = null;
    }
}
