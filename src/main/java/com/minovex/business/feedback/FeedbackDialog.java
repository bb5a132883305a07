/*
 * Shows a rating dialog in two phases. show resets it to a short, star-only card and sets state to
 * 1. The first star tap animates the card taller and fades out the welcome text, and when that
 * ends it fills in and fades in a description, a label list, a comment box and a submit button. In
 * the second phase, star taps update the description and swap the label list, and submit sends the
 * one-based star count, chosen labels and comment before dismissing. The animating flag blocks
 * star input from the first tap until the fade-in ends.
 */
package com.minovex.business.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.feedback.FeedbackOptions.FeedbackTag;
import com.minovex.common.util.UiUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BaseScaleDialog;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

import java.util.List;

public class FeedbackDialog extends BaseScaleDialog {

    /**
     * Stays -1 until show, is 1 while only stars are visible, and is 2 from the first star tap on;
     * trackDismiss logs a score close only for 1.
     */
    private int state = -1;
    // -1、初始化状态 1、评分状态 2、收起状态

    private final String imageId;
    private ConstraintLayout contentContainer;
    private RecyclerView recycler;
    private TextView submitText;
    private EditText inputEdit;
    private FeedbackLabelAdapter adapter;
    /**
     * True from collapse until expand's fade-in finishes; star clicks are ignored meanwhile.
     */
    private boolean animating = false;
    private TextView starDescText;
    private TextView welcomeText;
    private StarRating stars;
    private TextView titleText;
    private FrameLayout inputContainer;
    private final String analyticsSource;

    FeedbackDialog(@NonNull Context context, String imageId, String source) {
        super(context, R.style.ColorImgPrepareDialog);
        this.imageId = imageId;
        this.analyticsSource = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);

        FrameLayout background = findViewById(R.id.f_background);
        contentContainer = background.findViewById(R.id.container_content);
        View closeContainer = contentContainer.findViewById(R.id.f_close);
        ImageView closeBtn = closeContainer.findViewById(R.id.iv_close);
        closeContainer.setOnTouchListener(new PressFeedbackListener(closeBtn));
        closeContainer.setOnClickListener(this::onCloseClick);
        titleText = contentContainer.findViewById(R.id.tv_title);
        stars = new StarRating(contentContainer);
        welcomeText = contentContainer.findViewById(R.id.tv_welcome);
        starDescText = contentContainer.findViewById(R.id.tv_star_desc);
        recycler = contentContainer.findViewById(R.id.recycler);
        inputContainer = contentContainer.findViewById(R.id.f_input);
        inputEdit = inputContainer.findViewById(R.id.et_input);
        submitText = contentContainer.findViewById(R.id.tv_submit);

        stars.bindClicks();

        // Focusing the comment box switches to the taller card and input sizes, and losing focus
        // switches back.
        inputEdit.setOnFocusChangeListener(this::onInputFocus);

        contentContainer.setClickable(true);
        // The content is clickable, so taps inside it are consumed and only taps on the
        // surrounding background hide the keyboard.
        background.setOnClickListener(this::onRootClick);

    }

    private void onCloseClick(View v) {
        close();
    }

    private void onInputFocus(View view, boolean hasFocus) {
        setDialogHeight(hasFocus);
    }

    private void onRootClick(View v) {
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // The back key dismisses through the superclass and logs the same event as the close
        // button.
        super.onBackPressed();
        trackDismiss();
    }

    private void hideKeyboard() {
        if (getWindow() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    private void submit() {
        // Logged before the adapter check, so a submit is counted even if no label list was ever
        // built.
        PbnAnalyze.ScoreLabelDialog.logLabelSubmit(analyticsSource);
        if (adapter == null) {
            return;
        }
        List<FeedbackTag> selectedLabels = adapter.getSelectedLabels();
        String comment = inputEdit.getText().toString();
        // rating is a zero-based star index, so the third star (index 2) sends score 3. This
        // differs from the 10 to 50 scale that starsToScore gives FeedbackOptions.
        int score = stars.rating+1;
        FeedbackSender.sendQuietly(imageId, score, selectedLabels, comment);
        dismiss();
        ToastUtils.showToast(R.string.pbn_common_msg_submit_success);
    }

    private void close() {
        trackDismiss();
        dismiss();
    }

    private void trackDismiss() {
        if (state == 1) {
            PbnAnalyze.ScoreLabelDialog.logScoreClose(analyticsSource);
        } else {
            PbnAnalyze.ScoreLabelDialog.logLabelClose(analyticsSource);
        }
    }

    /**
     * In state 1, any tap starts the collapse; setRating has already stored the new index. In
     * state 2, only the description and, when needed, the label list change.
     */
    private void onRatingChanged(int originRating, int rating) {
        if (animating) {
            return;
        }
        if (state == 1) {
            PbnAnalyze.ScoreLabelDialog.logScoreClickScore(analyticsSource);
            collapse();
        } else {
            if (originRating == rating) {
                return;
            }
            starDescText.setText(FeedbackOptions.starToDescRes(starsToScore(rating)));

            // Only index 4 (five stars) maps to the positive label set, so the list is rebuilt
            // only when moving onto or off five stars. For example, going from 1 to 3 changes only
            // the text, while 3 to 4 swaps the lists. adapter is non-null here because expand sets
            // it before animating is cleared.
            boolean old4 = originRating == 4;
            boolean new4 = rating == 4;
            if (old4 ==  new4) {
                return;
            }
            List<FeedbackTag> options = FeedbackOptions.getOptions(starsToScore(rating));
            adapter.setLabels(options);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Normal sizes are s414 for the card and s44 for the input; while typing they are s434 and
     * s64. The input is visible only after expand, so this runs on the expanded card.
     */
    private void setDialogHeight(boolean big) {
        int h;
        int iH;
        if (!big) {
            h = getContext().getResources().getDimensionPixelSize(R.dimen.s414);
            iH = getContext().getResources().getDimensionPixelSize(R.dimen.s44);
        } else {
            h = getContext().getResources().getDimensionPixelSize(R.dimen.s434);
            iH = getContext().getResources().getDimensionPixelSize(R.dimen.s64);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        lp.height = h;
        contentContainer.setLayoutParams(lp);

        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) inputContainer.getLayoutParams();
        lp2.height = iH;
        inputContainer.setLayoutParams(lp2);
    }

    @Override
    public void show() {
        super.show();
        setFullScreen(getWindow());
        PbnAnalyze.ScoreLabelDialog.logScoreShow(analyticsSource);
        // Runs after super.show, which calls onCreate the first time, so the views are bound. Each
        // show restarts from the star phase.
        resetState();
        state = 1;
    }

    private void resetState() {
        titleText.setVisibility(View.VISIBLE);
        // -1 highlights no star, since no index is less than or equal to -1.
        stars.setRating(-1);
        welcomeText.setVisibility(View.VISIBLE);
        welcomeText.setAlpha(1f);

        starDescText.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        submitText.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        // s248 is the short card height that collapse animates from.
        lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.s248);
        contentContainer.setLayoutParams(lp);
    }

    private void collapse() {
        welcomeText.animate().alpha(0).setDuration(300).start();

        // Animates the card height from s248 to s414 over 300 ms, with updateHeight applying each
        // value; expand is chained from the end callback.
        ValueAnimator animator = ObjectAnimator.ofInt(
                getContext().getResources().getDimensionPixelSize(R.dimen.s248),
                getContext().getResources().getDimensionPixelSize(R.dimen.s414)
        ).setDuration(300);
        animator.addUpdateListener(this::updateHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expand();
            }
        });
        animator.start();
        // Set right after start so that star taps are ignored until expand's fade-in ends.
        animating = true;
        state = 2;
    }

    private void updateHeight(ValueAnimator valueAnimator) {
        int height = (int) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        lp.height = height;
        contentContainer.setLayoutParams(lp);
    }

    private void expand() {
        // Uses the rating chosen in state 1; setupList builds a new adapter each time.
        starDescText.setText(FeedbackOptions.starToDescRes(starsToScore(stars.rating)));
        setupList();
        submitText.setOnClickListener(this::onSubmitClick);
        PbnAnalyze.ScoreLabelDialog.logLabelShow(analyticsSource);

        // Fades the four second-phase views from 0 to 1; they are made visible at the start so the
        // fade can be seen.
        ValueAnimator animator = ObjectAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(this::updateAlpha);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starDescText.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                submitText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void updateAlpha(ValueAnimator valueAnimator) {
        float alpha = (float) valueAnimator.getAnimatedValue();
        starDescText.setAlpha(alpha);
        recycler.setAlpha(alpha);
        inputContainer.setAlpha(alpha);
        submitText.setAlpha(alpha);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new FeedbackLabelAdapter();
        List<FeedbackTag> labels = FeedbackOptions.getOptions(starsToScore(stars.rating));
        adapter.setLabels(labels);
        recycler.setAdapter(adapter);
        adapter.setListener(new FeedbackLabelAdapter.LabelClickListener() {
            @Override
            public void onLabelClick(int position, FeedbackOptions.FeedbackTag label, boolean selected) {
                // Toggles the selection: the listener receives the current state, writes back its
                // inverse and refreshes only that row.
                adapter.setSelected(position, !selected);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Maps a zero-based star index 0 to 4 onto 10 to 50, the scale FeedbackOptions expects. Any
     * other index, including -1 for no rating, throws.
     */
    private static int starsToScore(int i) {
        if (i == 0) {
            return 10;
        }
        if (i == 1) {
            return 20;
        }
        if (i == 2) {
            return 30;
        }
        if (i == 3) {
            return 40;
        }
        if (i == 4) {
            return 50;
        }
        throw new IndexOutOfBoundsException();
    }

    private void setFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // Stretches the dialog window to match its parent in both dimensions.
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
    }

    @Override
    public void setWindowStyle(boolean fullScreen, Window window) {
        if (window != null) {
            UiUtils.setWindowFlag(fullScreen, window);
        }
    }


    /**
     * Wraps the first five children of container_stars as star images and forwards each tap to
     * onRatingChanged with the previous and new zero-based index.
     */
    private class StarRating {
        int rating;
        ViewGroup container;
        ImageView[] stars;

        void bindClicks() {
            for (int i = 0; i < 5; i++) {
                // Copied into an effectively final local so each listener keeps its own index.
                int index = i;
                stars[i].setOnClickListener(v -> onStarClick(index, v));
            }
        }

        private void onStarClick(int index, View v) {
            if (animating) {
                return;
            }
            int oldRating = this.rating;
            setRating(index);
            onRatingChanged(oldRating, index);
        }

        void setRating(int rating) {
            for (int i = 0; i < 5; i++) {
                // Highlights stars up to and including rating; for example, 2 lights the first
                // three.
                stars[i].setImageResource(i <= rating ? R.drawable.ic_star_highlight : R.drawable.ic_star_gray);
            }
            this.rating = rating;
        }

        StarRating(View container) {
            this.container = container.findViewById(R.id.container_stars);
            stars = new ImageView[5];
            for (int i = 0; i < 5; i++) {
                // Requires the first five children to be ImageViews; the cast fails otherwise.
                stars[i] = (ImageView) this.container.getChildAt(i);
                stars[i].setImageResource(R.drawable.ic_star_gray);
                stars[i].setOnTouchListener(new PressFeedbackListener(stars[i]));
            }

        }
    }

}
