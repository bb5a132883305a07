/*
 * Wraps the views of the works-list header: the completion area, the "done/total" text, a
 * ProgressBar and a FlagProgressImageView thumb. updateProgress keeps the thumb drawn against the
 * same range as the bar.
 */
package com.minovex.business.self;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovex.ui.widget.FlagProgressImageView;
import com.tapgames.coloringtap.R;

public class ProgressHeaderHolder {
    private final ProgressBar progressBar;
    private final FlagProgressImageView flagView;
    /**
     * Left public so the fragment can show or hide the completion area and set the percent text
     * directly.
     */
    public final View completeView;
    public final TextView percentText;

    public ProgressHeaderHolder(View view) {
        completeView = view.findViewById(R.id.l_mywork_complete);
        percentText = view.findViewById(R.id.tv_percent);
        progressBar = view.findViewById(R.id.pb_percent);
        flagView = view.findViewById(R.id.v_thumb);
    }

    public void updateProgress(int progress) {
        applyProgress(progress, progressBar, flagView);
    }

    private void applyProgress(int progress, ProgressBar bar, FlagProgressImageView thumb) {
        bar.setProgress(progress);
        // The thumb copies the bar's max before its progress is set, so both views share one
        // scale.
        thumb.setMax(bar.getMax());
        thumb.setProgress(progress);
    }

}
