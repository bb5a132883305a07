/*
 * Looks up the list, loading indicator and empty-state views of the layout once, so the fragment
 * can reach them as fields.
 */
package com.minovex.business.self.mywork;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

class MyWorkViews {
    RecyclerView recyclerView;
    ViewGroup progressView;
    ViewGroup emptyView;

    MyWorkViews(View root) {
        recyclerView = root.findViewById(R.id.rv_mywork);
        progressView = root.findViewById(R.id.f_progress);
        emptyView = root.findViewById(R.id.l_empty);
    }
}
