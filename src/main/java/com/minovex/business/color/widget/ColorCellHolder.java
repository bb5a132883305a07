/*
 * RecyclerView holder for one palette cell: a square ImageView whose FillCircleDrawable shows a
 * color number, a progress ring and a finished path. bind() copies a ColorItem's state into the
 * drawable and wires clicks and press dimming; a click hands the bound item and the holder to the
 * OnImageClickListener. Three animations can then run: a pop that fills the ring, shows the path
 * and shrinks the cell; a fill without the shrink; and a one-unit step of the ring. The pop and
 * fill share currentAnimator, and animateProgress is skipped while that animator runs.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.skin.SkinHelper;
import com.minovex.color.fill.view.FillCircleDrawable;
import com.tapgames.coloringtap.R;

public class ColorCellHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private int colorValue;

    private FillCircleDrawable fillDrawable;
    private ColorItem colorItem;

    /**
     * Holds the running pop or fill; each of the two cancels both animator fields before it
     * starts.
     */
    private Animator currentAnimator;
    /**
     * Ring step started by animateProgress; a new step ends the previous one first.
     */
    private ValueAnimator progressAnimator;

    private ColorCellHolder(@NonNull View v, FillCircleDrawable.Params params) {
        super(v);
        imageView = (ImageView) v;
        fillDrawable = new FillCircleDrawable(params);
        if (FillCircleDrawable.isCenterImageRecycled() && "cn".equals("gp")) {
            fillDrawable.setCenterImage(SkinHelper.loadSkinBitmap(v.getContext()));
        }
        imageView.setImageDrawable(fillDrawable);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Scale is reset to 1 because the pop animation leaves a reused view shrunk to 0. Press
     * dimming is attached only while the item is unfinished. Locked or disabled items stop after
     * the number is set, leaving the drawable's visibility flags as they were. Otherwise the ring
     * shows filled/total, so 3 of 10 gives 0.3, and a finished item hides the number and ring and
     * shows the full path.
     */
    public void bind(ColorItem item, OnImageClickListener l) {
        colorItem = item;
        colorValue = Color.parseColor(item.colorHex);
        imageView.setScaleY(1.0f);
        imageView.setScaleX(1.0f);
        imageView.setOnClickListener(v -> onCellClicked(l, v));
        boolean completed = item.total == item.filled;
        if (completed) {
            imageView.setOnTouchListener(null);
        } else {
            imageView.setOnTouchListener(new DimOnTouchListener());
        }
        fillDrawable.setNumber(item.colorIndex, colorValue);
        if (item.locked) {
            return;
        }
        if (item.disabled) {
            return;
        }
        if (!item.hasProgress) {
            fillDrawable.setProgressVisible(false);
        } else {
            fillDrawable.setProgressVisible(true);
            fillDrawable.setProgress(item.filled / (float) item.total);
        }
        if (!completed) {
            fillDrawable.setTextVisible(true);
            fillDrawable.setPathVisible(false);
        } else {
            fillDrawable.setProgressVisible(false);
            fillDrawable.setTextVisible(false);
            fillDrawable.setPathVisible(true);
            fillDrawable.setPathProgress(1.0f);
        }
        fillDrawable.invalidateSelf();
    }

    private void onCellClicked(OnImageClickListener l, View v) {
        l.onImageClicked(colorItem, this);
    }

    public void startAnimation(Animator.AnimatorListener listener, boolean isFirst) {
        if (isFirst) {
            startPopAnimation(listener);
        } else {
            startFillAnimation(listener);
        }
    }

    /**
     * Runs a 500 ms value animation from 0 through 1 to 2, then shrinks the view to zero over 400
     * ms with an anticipating motion. The caller's listener is on the whole sequence, so its end
     * arrives after the shrink.
     */
    private void startPopAnimation(Animator.AnimatorListener listener) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        AnimatorSet set;

        set = new AnimatorSet();
        // Values up to 1 drive the ring and values above 1 drive the path. With the
        // accelerate-then-linear timing, value 1 is reached at about 59% of the duration, roughly
        // 296 ms of 500.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f, 2.0f);
        animator.setInterpolator(new AccelerateOvershootInterpolator());
        animator.addUpdateListener(this::updatePop);
        animator.setDuration(500);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.0f);
        scaleX.setInterpolator(new AnticipateInterpolator());
        scaleY.setInterpolator(new AnticipateInterpolator());
        scaleX.setDuration(400);
        scaleY.setDuration(400);


        AnimatorSet egg = new AnimatorSet();
        egg.playTogether(scaleX, scaleY);
        set.playSequentially(animator, egg);
        set.addListener(listener);
        set.start();
        currentAnimator = set;
    }

    /**
     * Up to 1 the ring fills with the number visible. Above 1 the number and ring give way to the
     * path, whose progress is the value minus 1, so 1.4 gives 0.4.
     */
    private void updatePop(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();

        if (v <= 1) {
            fillDrawable.setTextVisible(true);
            fillDrawable.setPathVisible(false);
            fillDrawable.setProgressVisible(true);
            fillDrawable.setProgress(v);
        } else {
            fillDrawable.setTextVisible(false);
            fillDrawable.setPathVisible(true);
            fillDrawable.setProgressVisible(false);
            fillDrawable.setPathProgress(v - 1.0f);
        }
        fillDrawable.invalidateSelf();
    }

    /**
     * Same ring-then-path run from 0 to 2 as the pop, but over 1000 ms with no shrink, and the
     * listener sits on the single animator.
     */
    private void startFillAnimation(Animator.AnimatorListener listener) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ValueAnimator animator;
        animator = ValueAnimator.ofFloat(0.0f, 1.0f, 2.0f);
        animator.setInterpolator(new AccelerateOvershootInterpolator());
        animator.addUpdateListener(this::updateFill);
        animator.addListener(listener);
        animator.setDuration(1000);


        animator.start();
        currentAnimator = animator;
    }

    private void updateFill(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();

        if (v <= 1) {
            fillDrawable.setTextVisible(true);
            fillDrawable.setPathVisible(false);
            fillDrawable.setProgressVisible(true);
            fillDrawable.setProgress(v);
        } else {
            fillDrawable.setTextVisible(false);
            fillDrawable.setPathVisible(true);
            fillDrawable.setProgressVisible(false);
            fillDrawable.setPathProgress(v - 1.0f);
        }
        fillDrawable.invalidateSelf();
    }

    /**
     * Returns without animating when nothing is bound, when a pop or fill is running, or when the
     * item is complete. An earlier step is ended rather than cancelled, so its ring jumps to its
     * final value first.
     */
    public void animateProgress(Animator.AnimatorListener listener) {
        if (colorItem == null) {
            return;
        }
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        int filled = colorItem.filled;
        int total = colorItem.total;
        if (filled >= total) {
            return;
        }
        if (progressAnimator != null) {
            progressAnimator.end();
        }

        // Animates from one unit below the current count up to the count, so filled must already
        // include the new unit; 3 of 10 goes from 0.2 to 0.3 over 500 ms.
        progressAnimator = ValueAnimator.ofFloat((filled - 1) / (float) total,
            filled / (float) total);
        progressAnimator.addUpdateListener(this::updateProgress);
        progressAnimator.addListener(listener);
        progressAnimator.setDuration(500);

        progressAnimator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        fillDrawable.setTextVisible(true);
        fillDrawable.setPathVisible(false);
        fillDrawable.setProgressVisible(true);
        fillDrawable.setProgress(v);
        fillDrawable.invalidateSelf();
    }

    /**
     * cancel runs before the listeners are removed, so attached listeners still receive the
     * cancellation before the animators drop them.
     */
    public void cancelAnimations() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator.removeAllListeners();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllListeners();
            progressAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Builds the square ImageView sized by the cs_item_width dimension; the constructor is
     * private, so holders are made here.
     */
    public static ColorCellHolder create(Context context, FillCircleDrawable.Params params) {
        ImageView v = new ImageView(context);
        int defaultSize =
            context.getResources().getDimensionPixelSize(R.dimen.cs_item_width);
        v.setLayoutParams(new ViewGroup.LayoutParams(defaultSize, defaultSize));
        return new ColorCellHolder(v, params);
    }

    interface OnImageClickListener {
        void onImageClicked(ColorItem item, ColorCellHolder holder);
    }

    /**
     * Darkens the cell with a translucent black filter while pressed and clears it on up, cancel
     * or outside. Returning false leaves the event to the click listener.
     */
    private static class DimOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setColorFilter(Color.parseColor("#33000000"));
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ((ImageView) v).clearColorFilter();
            }
            return false;
        }
    }

    /**
     * Below input 0.7, the input is stretched to the full range, passed through
     * AccelerateInterpolator (t²) and scaled back to end at 0.7; from 0.7 on, output equals input.
     * So 0.35 maps to 0.5² × 0.7 = 0.175, and 0.85 stays 0.85.
     */
    private static class AccelerateOvershootInterpolator implements Interpolator {

        private static final AccelerateInterpolator accelerate = new AccelerateInterpolator();


        @Override
        public float getInterpolation(float input) {
            if (input < 0.7f) {
                return accelerate.getInterpolation(input * (1 / 0.7f)) * 0.7f;
            }
            return (input - 0.7f) * (1 / 0.3f) * 0.3f + 0.7f;
        }
    }
}
