/*
 * start builds one ConfettiView, adds it to the container at full size and starts its ticker. stop
 * cancels the ticker, removes the view and drops it, so a later start builds new random pieces.
 * The view keeps each piece's state in parallel arrays of PARTICLE_COUNT entries. A ValueAnimator
 * that repeats every second advances the pieces by the real time elapsed between frames, and the
 * view redraws after each step.
 */
package com.minovex.business.color.draw.particle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Confetti for the finish page: small coloured pieces drift down over the given layout, swaying
 * and turning, and start again from the top when they leave it. The pieces are drawn by one view
 * added to the layout on start() and removed on stop().
 */
public class ParticleEffect implements ParticleEffectManager {

    /**
     * This is the length of every per-piece array in ConfettiView.
     */
    static final int PARTICLE_COUNT = 40;
    static final int[] COLORS = {
            Color.parseColor("#FF5A5F"), Color.parseColor("#FFC145"), Color.parseColor("#5BC0EB"),
            Color.parseColor("#9BC53D"), Color.parseColor("#C879FF"), Color.parseColor("#FF8C42"),
    };

    private final Activity activity;
    private final FrameLayout container;
    private ConfettiView view;

    public ParticleEffect(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void start() {
        // Nothing is added while the activity is finishing or when there is no container.
        if (container == null || activity == null || activity.isFinishing()) {
            return;
        }
        // A second start reuses the view, and startAnimation returns early while its ticker is
        // still running.
        if (view == null) {
            view = new ConfettiView(activity);
            container.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.startAnimation();
    }

    @Override
    public void stop() {
        // Calling stop without a start, or twice, returns here.
        if (view == null) {
            return;
        }
        view.stopAnimation();
        if (container != null) {
            container.removeView(view);
        }
        view = null;
    }

    /**
     * Draws the pieces; positions are fractions of the view's size, so a resize keeps them.
     */
    static class ConfettiView extends View {

        private final Random random = new Random();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * x and y are fractions of width and height, speed is fractions of height per second,
         * phase drives the sideways sway, and angle is the rotation in degrees.
         */
        private final float[] x = new float[PARTICLE_COUNT];
        private final float[] y = new float[PARTICLE_COUNT];
        private final float[] speed = new float[PARTICLE_COUNT];
        private final float[] phase = new float[PARTICLE_COUNT];
        private final float[] angle = new float[PARTICLE_COUNT];
        private final int[] color = new int[PARTICLE_COUNT];
        private final float pieceSize;
        private ValueAnimator ticker;
        private long lastFrame;

        ConfettiView(Context context) {
            super(context);
            // The size is 6 dp in pixels; for example, density 3 gives 18 px.
            pieceSize = 6 * context.getResources().getDisplayMetrics().density;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // The first y values are random over 0..1, so the pieces start spread over the
                // whole view instead of all at the top.
                reset(i, random.nextFloat());
            }
        }

        /** Puts piece i at a random x, at height y (0 = top), with a new speed and colour. */
        private void reset(int i, float startY) {
            x[i] = random.nextFloat();
            y[i] = startY;
            // A piece crosses the view in 3 to 6 seconds.
            speed[i] = 1f / (3f + 3f * random.nextFloat());
            // A random starting phase keeps the pieces from swaying in step.
            phase[i] = (float) (random.nextFloat() * Math.PI * 2);
            angle[i] = random.nextFloat() * 360f;
            color[i] = COLORS[random.nextInt(COLORS.length)];
        }

        void startAnimation() {
            if (ticker != null && ticker.isRunning()) {
                return;
            }
            // With lastFrame at 0, the first step moves nothing, so dt is only measured between
            // frames.
            lastFrame = 0;
            // The animated value is never read; the animator only supplies per-frame callbacks
            // with its play time.
            ticker = ValueAnimator.ofFloat(0f, 1f);
            ticker.setDuration(1000);
            ticker.setRepeatCount(ValueAnimator.INFINITE);
            ticker.setInterpolator(new LinearInterpolator());
            ticker.addUpdateListener(a -> step(a.getCurrentPlayTime()));
            ticker.start();
        }

        void stopAnimation() {
            if (ticker != null) {
                ticker.cancel();
                ticker = null;
            }
        }

        private void step(long playTime) {
            // dt is in seconds. For example, play times 1000 then 1016 give 0.016, so a piece with
            // speed 0.25 moves 0.004 of the height. Math.max keeps dt from going negative.
            float dt = lastFrame == 0 ? 0f : Math.max(0, playTime - lastFrame) / 1000f;
            lastFrame = playTime;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                y[i] += speed[i] * dt;
                // The phase grows by 2 radians per second, so one full sway takes about 3.1 s.
                phase[i] += dt * 2f;
                // Pieces turn 180 degrees per second, and the angle wraps to stay below 360.
                angle[i] = (angle[i] + dt * 180f) % 360f;
                // Past 1.05, just below the bottom edge, a piece restarts at -0.05, just above the
                // top, with a new x, speed and colour.
                if (y[i] > 1.05f) {
                    reset(i, -0.05f);
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Before layout the size is zero, so there is nothing to place.
            if (w == 0 || h == 0) {
                return;
            }
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // The sine moves a piece up to 2 * pieceSize to either side of its x position.
                float px = x[i] * w + (float) Math.sin(phase[i]) * pieceSize * 2;
                float py = y[i] * h;
                paint.setColor(color[i]);
                // save and restore keep each piece's rotation from carrying over to the next
                // piece.
                canvas.save();
                canvas.rotate(angle[i], px, py);
                // Each piece is pieceSize wide and 2 * pieceSize tall, centred on px, py.
                canvas.drawRect(px - pieceSize / 2, py - pieceSize, px + pieceSize / 2, py + pieceSize, paint);
                canvas.restore();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stopping here ends the endlessly repeating ticker when the view leaves the window
            // without stop() being called.
            stopAnimation();
            super.onDetachedFromWindow();
        }
    }
}
