/*
 * Runs the replay entry transition. It locks and hides the drawing controls, animates the image to
 * a given scale and center, then shows a thumbnail snapshot in place of the fill view and runs the
 * caller's completion. The animation listener and a 1500 ms timeout race to start the snapshot
 * step, and readyCalled lets only the first one through. cancel releases the snapshot and makes
 * later steps return early.
 */
package com.minovex.business.color.draw.replay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.debug.log.Logger;
import com.minovex.business.color.ColoringBitmapCache;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.ColorDrawViews;
import com.minovex.color.fill.view.gestures.GestureImageView;
import com.minovex.crash.CrashReporter;
import com.minovex.library.base.BitmapRef;

public class ReplayController {
    private final ColorDrawViews screen;
    private final Activity activity;
    private final Handler handler;
    private final String imageId;
    private final int mode;
    /**
     * Set by whichever of the animation end or the timeout arrives first.
     */
    private boolean readyCalled;
    private boolean cancelled = false;
    BitmapRef snapshot = null;

    public ReplayController(Activity activity, String imageId, int mode, ColorDrawViews screen, Handler handler) {
        this.screen = screen;
        this.activity = activity;
        this.handler = handler;
        this.imageId = imageId;
        this.mode = mode;
    }

    public void cancel() {
        if (snapshot != null) {
            snapshot.release();
            snapshot = null;
        }
        cancelled = true;
    }

    public void playEnterAnimation(Runnable onDone, float scale, PointF center) {
        screen.colorSelectionView.setEnableTouch(false);
        screen.fillColorImageView.setEnableTouch(false);
        screen.colorSelectionView.setOnColorClickListener(null);
        screen.fillColorImageView.setOnStateChangedListener(null);

        screen.zoomBackButton.setVisibility(View.GONE);
        screen.zoomBackButton.setOnClickListener(null);
        screen.fillColorImageView.setEnableTouch(false);
        screen.exitButton.setVisibility(View.INVISIBLE);
        screen.moreHintButton.setVisibility(View.GONE);
        screen.colorPanel.setVisibility(View.GONE);
        screen.tipsView.setVisibility(View.GONE);
        // The animation lasts 500 ms; its listener posts the next step to the handler rather than
        // doing the work inside the callback.
        screen.fillColorImageView.animateScaleAndCenter(scale, center)
                .withDuration(500)
                .withInterruptible(false)
                .withListener(new GestureImageView.AnimationListener() {
                    @Override
                    public void onFinished() {
                        if (readyCalled) {
                            return;
                        }
                        readyCalled = true;
                        if (cancelled) {
                            return;
                        }
                        handler.post(() -> onReady(onDone));
                    }

                    private void onReady(Runnable runnable) {
                        showTransitionBitmap(runnable);
                    }
                })
                .start();

        // Started after the animation, so onDone still runs if onFinished never arrives.
        scheduleTimeout(onDone);

    }

    private void scheduleTimeout(Runnable runnable) {
        handler.postDelayed(() -> {
            onTimeout(runnable);
        }, 1500);
    }

    private void onTimeout(Runnable runnable) {
        // Runs the snapshot step directly on the handler turn of the timeout, without an extra
        // post.
        if (readyCalled) {
            return;
        }
        readyCalled = true;
        Logger.warn("ReplayControl", "anim end not called after 1500ms, static invoke onReady");
        showTransitionBitmap(runnable);
    }

    private void showTransitionBitmap(Runnable runnable) {
        if (cancelled) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(ColorCachePaths.resolveThumbFile(imageId).getAbsolutePath());
        // Kept in snapshot so cancel can recycle it; the same holder goes into ColoringBitmapCache
        // under the key for this image.
        snapshot = new BitmapRef(bitmap);
        snapshot.retain();
        ColoringBitmapCache.put("enter_trans_bitmap_" + imageId, snapshot);
        CrashReporter.addEvent("processAfterAnim : imTemp setImageBitmap " + bitmap + " begin.....");
        // Mode 2 constrains the temp image to a 9:16 ratio; other modes stretch the bitmap to fill
        // the view.
        if (mode == 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) screen.tempImage.getLayoutParams();
            layoutParams.dimensionRatio = "9:16";
            screen.tempImage.setLayoutParams(layoutParams);
        } else {
            screen.tempImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        screen.tempImage.setImageBitmap(bitmap);
        CrashReporter.addEvent("processAfterAnim : imTemp setImageBitmap " + bitmap + " ok!");
        screen.tempImage.setVisibility(View.VISIBLE);
        // The fill view is hidden and onDone runs on the next handler turn, after the snapshot has
        // been made visible.
        handler.post(() -> hideAndRun(runnable));
    }

    private void hideAndRun(Runnable runnable) {
        if (cancelled) {
            return;
        }
        screen.fillColorImageView.setVisibility(View.GONE);
        runnable.run();
    }

}
