/*
 * Looks up the frame, label text and state icon of one label row once, so each bind in
 * FeedbackLabelAdapter only sets the click handler, icon and text.
 */
package com.minovex.business.feedback;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

class LabelViewHolder extends RecyclerView.ViewHolder {


    FrameLayout frame;
    TextView label;
    ImageView stateIcon;

    LabelViewHolder(View itemView) {
        super(itemView);

        frame = itemView.findViewById(R.id.frame);
        label = itemView.findViewById(R.id.tv_label);
        stateIcon = itemView.findViewById(R.id.iv_state);
    }
}
