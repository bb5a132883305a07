/*
 * Looks up the news layout's root frame, list and progress bar once from the inflated view, so the
 * fragment can read them as fields; an id missing from the layout leaves that field null.
 */
package com.minovex.business.news;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

final class NewsViews {
    final View contentView;
    final FrameLayout rootLayout;
    final RecyclerView recyclerView;
    final FrameLayout progressBar;

    NewsViews(View contentView) {
        this.contentView = contentView;
        rootLayout = contentView.findViewById(R.id.rootLayout);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        progressBar = contentView.findViewById(R.id.progressBar);
    }
}
