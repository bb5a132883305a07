/*
 * A hint button that combines a ProgressExIV icon, a count card and a flag icon, and switches
 * between count, ad and network-error states. The icon holds a one-shot GIF, either passed in or
 * loaded from a resource at construction; startAnimation replays it from the first frame and
 * recycle releases it. Each state method sets which of the text and flag is visible and turns off
 * the progress ring, so the last call decides what the view shows.
 */
package com.minovex.business.color.tips;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapgames.coloringtap.R;

import pl.droidsonroids.gif.GifDrawable;

public class TipsView extends FrameLayout {
    private ProgressExIV progressView;
    private TextView numberText;
    private ImageView flagIcon;
    private FrameLayout cardContainer;

    private int number;
    private GifDrawable animDrawable;
    private int smallWidth;
    private int largeWidth;
    private boolean destroyed;

    public TipsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Lets a caller share a GIF that is already decoded. The field is set before initViews so the
     * resource is not decoded again; a null anim falls back to loading the resource.
     */
    public TipsView(@NonNull Context context, @Nullable GifDrawable anim) {
        super(context);
        animDrawable = anim;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_tips, this);
        progressView = findViewById(R.id.iv_hints);
        cardContainer = findViewById(R.id.card_num);
        numberText = findViewById(R.id.tv_num);
        flagIcon = findViewById(R.id.iv_flag);
        smallWidth = getResources().getDimensionPixelSize(R.dimen.s18);
        largeWidth = getResources().getDimensionPixelSize(R.dimen.s24);
        if (animDrawable == null) {
            // Loading failures, including linkage errors from the native GIF library, are
            // swallowed and leave animDrawable null. Every later use checks for null, so the view
            // then simply shows no animation.
            try {
                animDrawable = GifDrawable.createFromResource(getResources(), R.drawable.tips_anim);
            } catch (Exception | LinkageError ignore) {
            }
        }

        if (animDrawable != null) {
            // Limited to one loop and stopped, so the GIF rests on its first frame until
            // startAnimation plays it.
            animDrawable.setLoopCount(1);
            animDrawable.stop();
            progressView.setImageDrawable(animDrawable);
        }
    }

    /**
     * Detaches the drawable from the icon before recycling it, so the icon no longer holds the
     * released GIF. Afterwards animDrawable is null, so startAnimation returns without doing
     * anything.
     */
    public void recycle(Activity activity) {
        destroyed = true;
        progressView.setImageDrawable(null);
        progressView.setBackground(null);

        if (animDrawable != null) {
            animDrawable.recycle();
            animDrawable = null;
        }
    }

    public void setReverseProgress(boolean reverseProgress) {
        progressView.setReverseProgress(reverseProgress);
    }

    public ImageView getIvHints() {
        return progressView;
    }

    /**
     * Uses the same thresholds as the badge: below 1000 as digits in the narrow card, otherwise
     * the capped string in the wide card. It also disables the ring and invalidates the icon so
     * that any ring drawn earlier is cleared.
     */
    public void setNumber(int num) {
        flagIcon.setVisibility(INVISIBLE);
        numberText.setVisibility(VISIBLE);
        cardContainer.setVisibility(VISIBLE);
        if (num < 1000) {
            numberText.setText(String.valueOf(num));
            setNumCardWith(smallWidth);
        } else {
            numberText.setText(R.string.pbn_draw_hints_num_more_than_999);
            setNumCardWith(largeWidth);
        }
        number = num;
        flagIcon.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }

    /**
     * Shows the literal text AD in the narrow card in place of a count.
     */
    public void showAd() {
        cardContainer.setVisibility(VISIBLE);
        flagIcon.setVisibility(INVISIBLE);
        numberText.setVisibility(VISIBLE);
        numberText.setText("AD");
        setNumCardWith(smallWidth);
        flagIcon.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }

    /**
     * Hides the count text and shows the network error icon in the flag slot.
     */
    public void showError() {
        cardContainer.setVisibility(VISIBLE);
        numberText.setVisibility(INVISIBLE);
        flagIcon.setVisibility(VISIBLE);
        progressView.setProgressEnable(false);
        flagIcon.setImageResource(R.drawable.ic_network_err);
    }

    private void setNumCardWith(int width) {
        LayoutParams layoutParams = (LayoutParams) cardContainer.getLayoutParams();
        layoutParams.width = width;
        cardContainer.setLayoutParams(layoutParams);
    }

    public void startAnimation() {
        if (animDrawable == null) {
            return;
        }
        // reset rewinds the GIF to its first frame. The loop count is set again before start so
        // that each call plays exactly once.
        animDrawable.reset();
        animDrawable.setLoopCount(1);
        animDrawable.start();
    }
}
