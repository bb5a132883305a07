/*
 * Feeds a RecyclerView a list of news entries placed behind a single title header row. Row 0 is
 * the header and each later row shows items[position - 1], so the row count is the data size plus
 * one. Clicks on a row's card or on its button both report the data index and the entry to
 * onItemClick, which does nothing here and is overridden by whoever creates the adapter.
 */
package com.minovex.business.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One list instance for the adapter's lifetime: setItems copies into it rather than replacing
     * it, and callers must call notifyDataSetChanged themselves after clear or setItems.
     */
    private List<NewsBean> items = new ArrayList<>();

    NewsAdapter() {
    }

    public void clear() {
        items.clear();
    }

    public void setItems(List<NewsBean> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (getItemViewType(viewType) == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            return new NewsItemHolder(view);
        } else {
            // Position 0 is a header with the section title
            View tipView = NewsTipFactory.createTipView(parent.getContext(), R.string.pbn_title_new);
            return new RecyclerView.ViewHolder(tipView) {
            };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            NewsItemHolder realHolder = (NewsItemHolder) holder;

            // Shift past the header, so adapter position 3 reads items index 2.
            NewsBean bean = items.get(position - 1);

            realHolder.bind(bean);

            realHolder.card.setOnClickListener(v -> onCardClick(position, bean, v));
            realHolder.getNowButton.setOnClickListener(v -> onGetNowClick(position, bean, v));
        }
    }

    private void onCardClick(int position, NewsBean bean, View v) {
        // Both click paths report the data index rather than the adapter position, so position 1
        // arrives as 0.
        onItemClick(position - 1, bean);
    }

    private void onGetNowClick(int position, NewsBean bean, View v) {
        onItemClick(position - 1, bean);
    }

    @Override
    public int getItemCount() {
        // With no data the count is still 1, so the header row is always shown.
        return getDataCount() + 1;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    protected void onItemClick(int position, NewsBean bean) {
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }
}
