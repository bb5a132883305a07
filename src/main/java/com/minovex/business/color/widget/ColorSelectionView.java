/*
 * Wraps a horizontal RecyclerView backed by a ColorItemAdapter into a fixed-height strip and
 * forwards data, listener and lookup calls to the adapter. The strip's height comes from dimension
 * resources read at construction, and touch can be switched off so the list ignores input. Item
 * flags such as hasProgress are changed directly on the shared list, so callers refresh afterwards
 * to redraw.
 */
package com.minovex.business.color.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.performance.widget.RecyclerViewX;
import com.tapgames.coloringtap.R;

import java.util.List;

public class ColorSelectionView extends FrameLayout {
    private RecyclerView recyclerView;
    private ColorItemAdapter adapter;
    private boolean touchEnabled = true;

    public ColorSelectionView(Context context) {
        super(context);
        initView();
    }

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        Context context = getContext();
        recyclerView = new RecyclerViewX(context);

        int padding = getResources().getDimensionPixelSize(R.dimen.cs_item_side_padding);
        int height = getResources().getDimensionPixelSize(R.dimen.cs_item_vertical_padding);
        int width = getResources().getDimensionPixelSize(R.dimen.cs_item_width);
        // The strip is one cell width tall plus vertical padding on both sides; for example, 12 px
        // padding and a 48 px cell give 72 px.
        int totalHeight = height * 2 + width;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight));

        recyclerView.setPadding(padding, height, padding, height);
        // Without clipping, cells scroll through the padded area, while the first and last cells
        // still rest inset from the edges.
        recyclerView.setClipToPadding(false);

        adapter = new ColorItemAdapter(context);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.HORIZONTAL);
        Drawable drawable = context.getResources().getDrawable(R.drawable.divider_color_selection);
        itemDecoration.setDrawable(drawable);

        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setData(List<ColorItem> list) {
        updateData(list, false);
    }

    /**
     * setItems can change the list, so a full notifyDataSetChanged follows to redraw from the new
     * state.
     */
    public void updateData(List<ColorItem> list, boolean animation) {
        adapter.setItems(list, animation);
        adapter.notifyDataSetChanged();
    }

    public void setItemRemoveListener(ColorItemAdapter.ItemRemoveListener itemRemoveListener) {
        adapter.setRemoveListener(itemRemoveListener);
    }

    /**
     * Returns an index into the adapter's visiblePositions list, not an adapter position.
     */
    public int getFirstVisibleAfter(int start) {
        return adapter.findFirstVisibleAfter(start);
    }

    public int getFirstDisplayItemPosition() {
        return adapter.getFirstVisibleIndex();
    }

    public List<ColorItem> getData() {
        return adapter.getItems();
    }

    /**
     * Inclusive range check against the first and last visible adapter positions. When nothing is
     * laid out, both are -1, so only pos -1 counts as visible.
     */
    public boolean isItemVisible(int pos) {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        return !(pos < first || pos > last);
    }

    public void setOnColorClickListener(ColorItemListener listener) {
        adapter.setClickListener(listener);
    }

    /**
     * Marks the item whose position value equals pos and clears the flag on every other item. It
     * does not notify the adapter, so callers call refresh for bindHolder to apply the new sizes.
     * Items must already be set.
     */
    public void setItemSelected(int pos) {
        List<ColorItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ColorItem item = items.get(i);
            if (item.position == pos) {
                item.hasProgress = true;
            } else {
                item.hasProgress = false;
            }
        }
    }

    public ColorItemAdapter getAdapter() {
        return adapter;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while touch is disabled means neither this view nor the list receives
        // the event, so scrolling and cell clicks stop.
        if (!touchEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
