/*
 * Binds one achievement row: a horizontal inner list holding a single card from AchieveCardAdapter
 * and, for period achievements (type 2), a row of period markers. Each bindCard builds a new inner
 * adapter and layout manager, passes the row position and callback down for clicks, and replaces
 * the scroll listener so a recycled holder keeps only one. When scrolling stops, the listener
 * snaps to whichever visible card shows more of itself.
 */
package com.minovex.business.achieve;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.binding.ListBindingBase;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.task.PeriodTask;
import com.tapgames.coloringtap.R;

class AchieveViewHolder extends RecyclerView.ViewHolder {

    private LayoutInflater inflater;
    ListBindingBase binding;
    AchieveCardAdapter subAdapter;
    LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;

    AchieveViewHolder(@NonNull View itemView) {
        super(itemView);
        inflater = LayoutInflater.from(itemView.getContext());
        binding = DataBindingUtil.bind(itemView);
    }

    /**
     * A new adapter and layout manager are made on every bind, so a recycled holder never keeps a
     * previous row's card or callback.
     */
    void setupCard(Achieve achieve, int position, AchieveCallback cb) {
        subAdapter = new AchieveCardAdapter();
        subAdapter.setup(cb, position);
        subAdapter.setItem(achieve);
        layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(subAdapter);
        // Removing the old listener first keeps one listener per holder across rebinds.
        if (scrollListener != null) {
            binding.recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // When two cards are partly visible, the first is kept only if more than half
                    // its width is on screen: width 400 with its right edge at 150 gives 150 <=
                    // 200, so the snap goes to the last visible card.
                    if (firstPos != lastPos) {
                        View lastChild = layoutManager.getChildAt(0);
                        int width = lastChild.getRight() - lastChild.getLeft();
                        if (lastChild.getRight() <= width / 2) {
                            firstPos = lastPos;
                        }
                    }

                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, and then no
                    // scroll happens.
                    if (firstPos != -1) {
                        layoutManager.scrollToPosition(firstPos);
                    }

                }

            }
        };
        binding.recyclerView.addOnScrollListener(scrollListener);
    }

    void bindCard(Achieve achieve, int position, AchieveCallback cb) {
        setupCard(achieve, position, cb);
        boolean isPeriod = achieve.getType() == 2;
        binding.divider.setVisibility(isPeriod ? View.VISIBLE : View.GONE);
        binding.topContainer.setVisibility(isPeriod ? View.VISIBLE : View.GONE);
        // Cleared on every bind, because a recycled holder still holds the previous row's markers.
        binding.topContainer.removeAllViews();

        if (isPeriod) {
            addPeriodViews(achieve);
        }

    }

    private void addPeriodViews(Achieve achieve) {

        if (achieve instanceof PeriodTask) {
            PeriodTask task = (PeriodTask) achieve;
            int periodCount = task.getPeriodCount();
            final IntHolder index = new IntHolder();
            IntHolder step = new IntHolder();
            task.getClaimableCount(index, step);
            final int reached = task.getReachedIndex();

            // One marker per period, enabled up to and including the reached index: 5 periods with
            // reached 2 enable the first 3, and reached -1 enables none.
            for (int i = 0; i < periodCount; i++) {
                TextView view = (TextView) inflater.inflate(R.layout.item_achieve_period, binding.topContainer, false);
                view.setEnabled(i <= reached);
                binding.topContainer.addView(view);
            }
        }

    }
}
