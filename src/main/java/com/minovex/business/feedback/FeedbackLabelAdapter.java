/*
 * Shows feedback tags as a RecyclerView list of tappable rows, each with a selected or unselected
 * icon. setLabels replaces the tags and resets a parallel boolean array with one flag per tag.
 * bindLabel draws each row from both and forwards taps to LabelClickListener with the flag as it
 * was when the row was bound. The adapter never flips a flag on its own: the listener's owner
 * calls setSelected, any redraw is left to the caller, and getSelectedLabels collects the tags
 * whose flags are set.
 */
package com.minovex.business.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class FeedbackLabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

    private final List<FeedbackOptions.FeedbackTag> labels = new ArrayList<>();
    /**
     * Same length as labels and indexed the same way; null until the first setLabels call.
     */
    private boolean[] selectedFlags;

    private LabelClickListener listener;


    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        bindLabel(holder, position);
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelHolder(parent, viewType);
    }

    /**
     * Requires setLabels to have run, since selectedFlags is null before then. Returns true only
     * when the flag changes, e.g. setting true on an already selected row returns false; the row
     * is not redrawn here.
     */
    boolean setSelected(int position, boolean selected) {
        if (selectedFlags[position] == selected) {
            return false;
        }
        selectedFlags[position] = selected;
        return true;
    }

    /**
     * Example: tags [A, B, C] with flags [false, true, true] give [B, C], in list order.
     */
    List<FeedbackOptions.FeedbackTag> getSelectedLabels() {
        if (selectedFlags == null) {
            return new LinkedList<>();
        }

        List<FeedbackOptions.FeedbackTag> list = new LinkedList<>();
        int len = labels.size();
        for (int i = 0; i < len; i++) {
            if (selectedFlags[i]) {
                list.add(labels.get(i));
            }
        }

        return list;
    }

    void setLabels(List<FeedbackOptions.FeedbackTag> newLabels) {
        labels.clear();
        if (newLabels != null) {
            labels.addAll(newLabels);
        }

        // A fresh array clears every earlier selection, and a null argument leaves an empty list
        // with a zero-length array.
        selectedFlags = new boolean[labels.size()];
    }

    void setListener(LabelClickListener listener) {
        this.listener = listener;
    }

    public LabelViewHolder createLabelHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_label, parent, false);
        return new LabelViewHolder(itemView);
    }

    public void bindLabel(LabelViewHolder holder, int position) {

        final FeedbackOptions.FeedbackTag label = labels.get(position);
        // Captured once per bind, so a click reports the state the row was drawn with until it is
        // bound again.
        final boolean selected = selectedFlags[position];
        holder.frame.setOnClickListener((v) -> {
            onLabelClicked(position, label, selected, v);
        });

        holder.stateIcon.setImageResource(selected ? R.drawable.ic_feedback_circle_select
                : R.drawable.ic_feedback_circle_normal);

        holder.label.setText(label.labelRes);


    }

    private void onLabelClicked(int position, FeedbackOptions.FeedbackTag label, boolean selected, View target) {
        if (listener != null) {
            listener.onLabelClick(position, label, selected);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    interface LabelClickListener {

        /**
         * @param position 位置
         * @param label    当前的标签
         * @param oldState 本次点击之前的状态(选中与否)
         */
        void onLabelClick(int position, FeedbackOptions.FeedbackTag label, boolean oldState);

    }


}
