/*
 * Draws the children into an offscreen layer at the shimmer's base alpha. While an endless
 * ValueAnimator runs, it also paints an edge–highlight–edge gradient across them, placed according
 * to the animator's 0..1 progress. startShimmer and stopShimmer create and clear the animator.
 * Each frame stores progress and invalidates the view, and dispatchDraw turns that progress into a
 * shader translation. The gradient is rebuilt only when the band width or the settings change, and
 * detaching the view stops the animation.
 */
package com.minovex.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.minovex.shimmer.config.Shimmer;
import com.minovex.shimmer.config.ShimmerBuilder;

/**
 * Frame layout that sweeps a highlight band from left to right across its children, over and
 * over, while the shimmer runs. The band only tints the children's pixels (SRC_ATOP), so empty
 * parts of the layout stay empty.
 */
public class ShimmerFrameLayout extends FrameLayout {

    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Default settings stay in use until setShimmer supplies others.
     */
    private Shimmer shimmer = new ShimmerBuilder().build();
    private ValueAnimator animator;
    /**
     * The latest animated value, from 0 to 1 within one sweep.
     */
    private float progress;
    /**
     * 0 marks the gradient as stale, since a built band is always at least 1 pixel wide.
     */
    private int shaderWidth;

    public ShimmerFrameLayout(Context context) {
        super(context);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Applies new settings; a running shimmer restarts with them.
     */
    public void setShimmer(Shimmer shimmer) {
        if (shimmer == null) {
            return;
        }
        // The running state is read before stopping, because stopShimmer clears it.
        boolean running = isShimmerStarted();
        stopShimmer();
        this.shimmer = shimmer;
        // Forces ensureShader to build a gradient with the new colours on the next draw.
        shaderWidth = 0;
        if (running) {
            startShimmer();
        }
    }

    public void startShimmer() {
        if (isShimmerStarted()) {
            return;
        }
        // One 0-to-1 run lasts the shimmer's duration and repeats until cancelled.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(shimmer.getDuration());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws once more so the band disappears right away.
        invalidate();
    }

    public boolean isShimmerStarted() {
        return animator != null && animator.isStarted();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A zero-sized view gets no layer and no band.
        if (w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // A base alpha of 0.5 gives round(127.5) = 128, so children are drawn at about half
        // opacity.
        int layerAlpha = Math.round(255 * shimmer.getBaseAlpha());
        int save = canvas.saveLayerAlpha(0, 0, w, h, layerAlpha);
        super.dispatchDraw(canvas);
        if (isShimmerStarted()) {
            ensureShader(w);
            // The band starts fully left of the view and ends fully right of it.
            float offset = -shaderWidth + progress * (w + shaderWidth);
            // With w = 400 the band is 200 wide: progress 0 gives offset -200, 0.5 gives 100 and 1
            // gives 400.
            shaderMatrix.setTranslate(offset, 0);
            highlightPaint.getShader().setLocalMatrix(shaderMatrix);
            canvas.drawRect(0, 0, w, h, highlightPaint);
        }
        // Restoring composites the layer, with the children and band, onto the canvas at the layer
        // alpha.
        canvas.restoreToCount(save);
    }

    private void ensureShader(int width) {
        // The band is half the view width, at least 1, so w = 1 still yields a band of 1.
        int bandWidth = Math.max(1, width / 2);
        if (bandWidth == shaderWidth && highlightPaint.getShader() != null) {
            return;
        }
        shaderWidth = bandWidth;
        int edge = shimmer.getEdgeColor();
        int highlight = shimmer.getHighlightColor();
        // CLAMP extends the edge colour beyond the band, so the rest of the children's pixels get
        // the edge tint.
        highlightPaint.setShader(new LinearGradient(0, 0, bandWidth, 0,
                new int[]{edge, highlight, edge}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping first keeps the animator from invalidating a view that is leaving the window.
        stopShimmer();
        super.onDetachedFromWindow();
    }
}
