package com.minovex.color.fill.view.gestures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.debug.log.Logger;
import com.minovex.color.fill.data.core.task.TaskListener;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.DecoderFactory;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;

/**
 * A view that shows one picture through a matrix and lets the user pinch-zoom, pan and
 * double-tap it.
 * <p>
 * Coordinates: "source" coordinates are the picture's pixels at its base size (the grid size given
 * by setScaleFactors, otherwise the decoded size). scale is view pixels per source pixel and
 * vTranslate is where the source's origin lies in the view. Subclasses draw their own layers
 * through drawBitmapLayer (under the picture, in the edit bitmap's pixels) and drawNumbers (over
 * it, in region-map pixels); the matrices handed to them already include the source-to-region
 * factors.
 */
public class GestureImageView extends View {

    private static final String TAG = "GestureImageView";

    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    public static final int SCALE_TYPE_CUSTOM = 3;

    public static final int PAN_LIMIT_INSIDE = 1;
    public static final int PAN_LIMIT_OUTSIDE = 2;
    public static final int PAN_LIMIT_CENTER = 3;

    /**
     * Origins reported to the StateListener.
     */
    public static final int ORIGIN_ANIM = 1;
    public static final int ORIGIN_TOUCH = 2;
    public static final int ORIGIN_FIT = 3;

    private ImageSource source;
    private Bitmap bitmap;
    private RegionDecoder regionDecoder;
    private Point decodedSize;
    private DecoderFactory<? extends BitmapDecoder> bitmapDecoderFactory;
    private DecoderFactory<? extends RegionDecoder> regionDecoderFactory;
    private int loadGeneration;

    private float scale;
    private final PointF vTranslate = new PointF();
    private float minScale = -1f;
    private float maxScale = 2f;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int panLimit = PAN_LIMIT_INSIDE;
    private boolean scaleLocked;
    private boolean doubleTapEnabled = true;

    private boolean ready;
    private boolean imageEventSent;

    private volatile float[] areaFactor;
    private volatile float[] bitmapFactor;
    private volatile int[] baseSize;
    private volatile boolean baseParamSet;

    /**
     * Maps region-map pixels to the view, as of the last draw; null before the first one.
     */
    protected Matrix mDrawMatrix;
    private final Matrix sourceMatrix = new Matrix();
    private final Matrix layerMatrix = new Matrix();
    private final Matrix areaMatrix = new Matrix();
    private final Paint bitmapPaint;

    private GestureListener gestureListener;
    private StateListener stateListener;
    private TaskQueue taskQueue;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean scaling;
    private AnimationBuilder runningAnim;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        gestureDetector = new GestureDetector(context, new GestureHandler());
        scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
        // Double-tap-and-drag zooming would swallow quick successive taps on areas.
        scaleDetector.setQuickScaleEnabled(false);
    }

    // ------------------------------------------------------------------ source

    public final void setBitmapDecoderFactory(DecoderFactory<? extends BitmapDecoder> factory) {
        this.bitmapDecoderFactory = factory;
    }

    public final void setRegionDecoderFactory(DecoderFactory<? extends RegionDecoder> factory) {
        this.regionDecoderFactory = factory;
    }

    /**
     * Shows source, or nothing with null. A bitmap is shown at once; a file is decoded on a
     * background thread, by the region decoder (size) and the bitmap decoder (picture).
     */
    public final void setImage(ImageSource newSource) {
        reset();
        source = newSource;
        if (newSource == null) {
            invalidate();
            return;
        }
        if (newSource.bitmap != null) {
            bitmap = newSource.bitmap;
            invalidate();
            return;
        }
        if (newSource.uri == null) {
            invalidate();
            return;
        }
        final int generation = loadGeneration;
        final DecoderFactory<? extends BitmapDecoder> bitmapFactory = bitmapDecoderFactory;
        final DecoderFactory<? extends RegionDecoder> regionFactory = regionDecoderFactory;
        final Context context = getContext();
        new Thread(() -> {
            RegionDecoder decoder = null;
            Point size = null;
            Bitmap decoded = null;
            Exception error = null;
            try {
                if (regionFactory != null) {
                    decoder = regionFactory.make();
                    if (decoder != null) {
                        size = decoder.initSize(context, newSource.uri);
                    }
                }
                if (bitmapFactory != null) {
                    BitmapDecoder bitmapDecoder = bitmapFactory.make();
                    decoded = bitmapDecoder == null ? null : bitmapDecoder.decode(context, newSource.uri);
                } else {
                    decoded = android.graphics.BitmapFactory.decodeFile(newSource.uri.getPath());
                }
                if (decoded == null) {
                    error = new IllegalStateException("cannot decode " + newSource.uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final RegionDecoder finalDecoder = decoder;
            final Point finalSize = size;
            final Bitmap finalBitmap = decoded;
            final Exception finalError = error;
            mainHandler.post(() -> onSourceLoaded(generation, finalDecoder, finalSize, finalBitmap, finalError));
        }, "GestureImageLoader").start();
    }

    private void onSourceLoaded(int generation, RegionDecoder decoder, Point size, Bitmap decoded, Exception error) {
        if (generation != loadGeneration) {
            if (decoder != null) {
                decoder.release();
            }
            return;
        }
        regionDecoder = decoder;
        decodedSize = size;
        if (error != null || decoded == null) {
            Logger.error(TAG, "image load failed", error);
            if (gestureListener != null) {
                gestureListener.onError(error != null ? error : new IllegalStateException("no bitmap"));
            }
            return;
        }
        bitmap = decoded;
        invalidate();
    }

    private void reset() {
        loadGeneration++;
        cancelAnimation(false);
        if (regionDecoder != null) {
            regionDecoder.release();
            regionDecoder = null;
        }
        bitmap = null;
        decodedSize = null;
        ready = false;
        imageEventSent = false;
        scale = 0f;
        vTranslate.set(0, 0);
    }

    /**
     * The picture shown, at its decoded size; null before it is loaded.
     */
    public Bitmap getDisplayBitmap() {
        return bitmap;
    }

    private int sWidth() {
        int[] base = baseSize;
        if (baseParamSet && base != null && base[0] > 0) {
            return base[0];
        }
        if (decodedSize != null) {
            return decodedSize.x;
        }
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    private int sHeight() {
        int[] base = baseSize;
        if (baseParamSet && base != null && base[1] > 0) {
            return base[1];
        }
        if (decodedSize != null) {
            return decodedSize.y;
        }
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    // ------------------------------------------------------------------ factors

    /**
     * @param areaRatio   region-map (area) pixels per source pixel, x and y
     * @param bitmapRatio edit-bitmap pixels per source pixel, x and y
     * @param size        the source's base size in pixels
     */
    public void setScaleFactors(float[] areaRatio, float[] bitmapRatio, int[] size) {
        this.areaFactor = areaRatio;
        this.bitmapFactor = bitmapRatio;
        this.baseSize = size;
        this.baseParamSet = areaRatio != null && bitmapRatio != null && size != null;
        mainHandler.post(() -> {
            if (ready) {
                fitToBounds();
                invalidate();
            }
        });
    }

    public boolean isBaseParamSet() {
        return baseParamSet;
    }

    /**
     * Region-map pixels per source pixel, {x, y}; null before setScaleFactors.
     */
    public float[] getSource2regionFactor() {
        return areaFactor;
    }

    // ------------------------------------------------------------------ scale

    public boolean isReady() {
        return ready;
    }

    public final void setMinimumScaleType(int type) {
        this.minimumScaleType = type;
        if (ready) {
            fitToBounds();
            invalidate();
        }
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public final float getMaxScale() {
        return maxScale;
    }

    /**
     * Smallest scale allowed now, by the minimum scale type.
     */
    public final float getMinScale() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int sw = sWidth();
        int sh = sHeight();
        if (vw <= 0 || vh <= 0 || sw <= 0 || sh <= 0) {
            return minScale > 0 ? minScale : 1f;
        }
        if (minimumScaleType == SCALE_TYPE_CENTER_CROP) {
            return Math.max(vw / (float) sw, vh / (float) sh);
        }
        if (minimumScaleType == SCALE_TYPE_CUSTOM && minScale > 0) {
            return minScale;
        }
        return Math.min(vw / (float) sw, vh / (float) sh);
    }

    /**
     * The scale at which the whole picture fits the view.
     */
    public final float getDefaultMinScale() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int sw = sWidth();
        int sh = sHeight();
        if (vw <= 0 || vh <= 0 || sw <= 0 || sh <= 0) {
            return 1f;
        }
        return Math.min(vw / (float) sw, vh / (float) sh);
    }

    public final float getScale() {
        return scale;
    }

    /**
     * Source point at the centre of the view; null before the view is ready.
     */
    public final PointF getCenter() {
        if (!ready) {
            return null;
        }
        return viewToSourceCoord(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Source point under the view point (vx, vy); null before the view is ready.
     */
    public final PointF viewToSourceCoord(float vx, float vy) {
        if (!ready || scale <= 0) {
            return null;
        }
        return new PointF((vx - vTranslate.x) / scale, (vy - vTranslate.y) / scale);
    }

    public final void setPanLimit(int panLimit) {
        this.panLimit = panLimit;
        if (ready) {
            fitToBounds();
            invalidate();
        }
    }

    public final void setScaleLocked(boolean locked) {
        this.scaleLocked = locked;
    }

    public final void setDoubleTapEnabled(boolean enabled) {
        this.doubleTapEnabled = enabled;
    }

    /**
     * Brings the scale back within the limits and the picture within the pan limit.
     */
    public final void fixScaleAndCenter() {
        if (!ready) {
            return;
        }
        fitToBounds();
        invalidate();
        notifyState(ORIGIN_FIT, true);
    }

    private float limitedScale(float target) {
        float min = getMinScale();
        float max = Math.max(maxScale, min);
        return Math.min(max, Math.max(min, target));
    }

    /**
     * Clamps scale to its limits and the translation to the pan limit.
     */
    private void fitToBounds() {
        int sw = sWidth();
        int sh = sHeight();
        if (sw <= 0 || sh <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float oldScale = scale;
        scale = limitedScale(scale);
        if (oldScale > 0 && oldScale != scale) {
            // Zoom around the view centre.
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            vTranslate.x = cx - (cx - vTranslate.x) * scale / oldScale;
            vTranslate.y = cy - (cy - vTranslate.y) * scale / oldScale;
        }
        vTranslate.x = limitTranslation(vTranslate.x, sw * scale, getWidth(), getPaddingLeft(), getPaddingRight());
        vTranslate.y = limitTranslation(vTranslate.y, sh * scale, getHeight(), getPaddingTop(), getPaddingBottom());
    }

    private float limitTranslation(float t, float scaled, int viewSize, int padStart, int padEnd) {
        float inner = viewSize - padStart - padEnd;
        if (panLimit == PAN_LIMIT_CENTER) {
            float min = viewSize / 2f - scaled;
            float max = viewSize / 2f;
            return Math.min(max, Math.max(min, t));
        }
        if (panLimit == PAN_LIMIT_OUTSIDE) {
            float min = -scaled;
            float max = viewSize;
            return Math.min(max, Math.max(min, t));
        }
        if (scaled <= inner) {
            // A picture smaller than the view is kept centred.
            return padStart + (inner - scaled) / 2f;
        }
        float min = padStart + inner - scaled;
        float max = padStart;
        return Math.min(max, Math.max(min, t));
    }

    /**
     * Hook run once the view has its base scale (the picture is loaded and the view laid out),
     * before listeners hear of it; subclasses adapt the limits to a multi-window layout here.
     */
    protected void updateMultiWindowScale() {
    }

    private void checkReady() {
        if (ready || bitmap == null || bitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0
                || sWidth() <= 0 || sHeight() <= 0) {
            return;
        }
        ready = true;
        scale = 0f;
        scale = getMinScale();
        // The picture starts centred (under the centre pan limit a translation of 0 would stay).
        vTranslate.set((getWidth() - sWidth() * scale) / 2f, (getHeight() - sHeight() * scale) / 2f);
        fitToBounds();
        updateMultiWindowScale();
        mainHandler.post(() -> {
            if (ready && gestureListener != null) {
                gestureListener.onImageReady();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready && oldw > 0 && oldh > 0) {
            // Keeps the source point at the centre and the zoom relative to the fitting scale.
            float oldCenterX = (oldw / 2f - vTranslate.x) / scale;
            float oldCenterY = (oldh / 2f - vTranslate.y) / scale;
            vTranslate.x = w / 2f - oldCenterX * scale;
            vTranslate.y = h / 2f - oldCenterY * scale;
            fitToBounds();
        } else {
            checkReady();
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        checkReady();
        if (!ready) {
            return;
        }
        sourceMatrix.reset();
        sourceMatrix.postScale(scale, scale);
        sourceMatrix.postTranslate(vTranslate.x, vTranslate.y);

        boolean fastMode = scaling || runningAnim != null;
        float[] area = areaFactor;
        float[] bmp = bitmapFactor;
        if (baseParamSet && area != null && bmp != null) {
            layerMatrix.set(sourceMatrix);
            layerMatrix.preScale(1f / bmp[0], 1f / bmp[1]);
            drawBitmapLayer(canvas, layerMatrix, bitmapPaint, fastMode, scale, area[0]);
        }

        int sw = sWidth();
        int sh = sHeight();
        Matrix pictureMatrix = new Matrix(sourceMatrix);
        pictureMatrix.preScale(sw / (float) bitmap.getWidth(), sh / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, pictureMatrix, bitmapPaint);

        if (baseParamSet && area != null) {
            areaMatrix.set(sourceMatrix);
            areaMatrix.preScale(1f / area[0], 1f / area[1]);
            mDrawMatrix = new Matrix(areaMatrix);
            drawNumbers(canvas, areaMatrix, bitmapPaint, fastMode, scale, area[0]);
        }

        if (!imageEventSent) {
            imageEventSent = true;
            mainHandler.post(() -> {
                if (gestureListener != null) {
                    gestureListener.onImageEvent();
                }
            });
        }
    }

    /**
     * Draws the layer under the picture. matrix maps edit-bitmap pixels to the view.
     */
    protected void drawBitmapLayer(Canvas canvas, Matrix matrix, Paint paint, boolean fastMode, float scale,
                                   float factor) {
    }

    /**
     * Draws over the picture. matrix maps region-map pixels to the view. fastMode is set while
     * the picture is moving (pinch or animation).
     */
    protected void drawNumbers(Canvas canvas, Matrix matrix, Paint paint, boolean fastMode, float scale,
                               float factor) {
    }

    // ------------------------------------------------------------------ lifecycle

    public void onResume() {
        invalidate();
    }

    /**
     * A running animation is cancelled (its listener hears onCancelled).
     */
    public void onPause() {
        cancelAnimation(false);
    }

    /**
     * Drops the picture and its decoder; the view shows nothing afterwards. Bitmaps are not
     * recycled, since their owners may still be saving from them.
     */
    public void onViewReleased() {
        reset();
        source = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewReleased();
    }

    // ------------------------------------------------------------------ tasks

    /**
     * Where postTask sends its work; set by the fill machine while it runs.
     */
    public interface TaskQueue {
        void post(TaskListener listener);
    }

    public void setTaskQueue(TaskQueue queue) {
        this.taskQueue = queue;
    }

    /**
     * Runs listener.runnable (then listener.callback) behind the work already queued: on the fill
     * machine's thread when one runs, otherwise on a new background thread.
     */
    public void postTask(TaskListener listener) {
        if (listener == null) {
            return;
        }
        TaskQueue queue = taskQueue;
        if (queue != null) {
            queue.post(listener);
            return;
        }
        new Thread(() -> {
            if (listener.runnable != null) {
                listener.runnable.run();
            }
            if (listener.callback != null) {
                listener.callback.run();
            }
        }, "GestureImageTask").start();
    }

    // ------------------------------------------------------------------ listeners

    public void setOnImageEventListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnStateChangedListener(StateListener listener) {
        this.stateListener = listener;
    }

    private void notifyState(int origin, boolean centerChanged) {
        StateListener l = stateListener;
        if (l == null) {
            return;
        }
        l.onStateChanged(scale, origin);
        if (centerChanged) {
            PointF center = getCenter();
            if (center != null) {
                l.onStateChanged(scale, center, origin);
            }
        }
    }

    /**
     * Events of the picture. Override what is needed.
     */
    public static class GestureListener {
        /**
         * The picture is loaded and has its base scale.
         */
        public void onImageReady() {
        }

        /**
         * The picture has been drawn for the first time.
         */
        public void onImageEvent() {
        }

        public void onError(Exception e) {
        }

        /**
         * A single tap at source point {x, y}; decoder is the region decoder of a file picture
         * (null for bitmaps).
         */
        public void onRegionTapped(RegionDecoder decoder, int[] sourcePoint) {
        }
    }

    /**
     * Changes of scale and centre, with their origin (ORIGIN_ANIM, ORIGIN_TOUCH, ORIGIN_FIT).
     */
    public static class StateListener {
        public void onStateChanged(float newScale, int origin) {
        }

        public void onStateChanged(float newScale, PointF newCenter, int origin) {
        }
    }

    /**
     * How an animation ended.
     */
    public interface AnimationListener {
        default void onFinished() {
        }

        default void onCancelled() {
        }

        default void onInterrupted() {
        }
    }

    // ------------------------------------------------------------------ animation

    /**
     * Animation to scale with center (a source point) at the view centre, or null before the
     * view is ready. Configure, then start().
     */
    public AnimationBuilder animateScaleAndCenter(float scale, PointF center) {
        if (!ready || center == null) {
            return null;
        }
        return new AnimationBuilder(scale, center);
    }

    private void cancelAnimation(boolean interrupted) {
        AnimationBuilder anim = runningAnim;
        runningAnim = null;
        if (anim != null) {
            anim.stop(interrupted);
        }
    }

    public final class AnimationBuilder {
        private final float targetScale;
        private final PointF targetCenter;
        private long duration = 500;
        private boolean interruptible = true;
        private AnimationListener listener;
        private ValueAnimator animator;
        private boolean ended;

        private AnimationBuilder(float scale, PointF center) {
            this.targetScale = scale;
            this.targetCenter = new PointF(center.x, center.y);
        }

        public AnimationBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder withInterruptible(boolean interruptible) {
            this.interruptible = interruptible;
            return this;
        }

        public AnimationBuilder withListener(AnimationListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            cancelAnimation(true);
            if (!ready) {
                if (listener != null) {
                    listener.onCancelled();
                }
                return;
            }
            final float startScale = scale;
            final PointF startCenter = getCenter();
            // Target clamped to the limits, with the centre moved as the pan limit requires.
            final float endScale = limitedScale(targetScale);
            float savedScale = scale;
            float savedX = vTranslate.x;
            float savedY = vTranslate.y;
            scale = endScale;
            vTranslate.x = getWidth() / 2f - targetCenter.x * endScale;
            vTranslate.y = getHeight() / 2f - targetCenter.y * endScale;
            fitToBounds();
            final PointF endCenter = getCenter();
            scale = savedScale;
            vTranslate.set(savedX, savedY);

            runningAnim = this;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(Math.max(0, duration));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(a -> {
                if (ended) {
                    return;
                }
                float t = (float) a.getAnimatedValue();
                scale = startScale + (endScale - startScale) * t;
                float cx = startCenter.x + (endCenter.x - startCenter.x) * t;
                float cy = startCenter.y + (endCenter.y - startCenter.y) * t;
                vTranslate.x = getWidth() / 2f - cx * scale;
                vTranslate.y = getHeight() / 2f - cy * scale;
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (ended) {
                        return;
                    }
                    ended = true;
                    if (runningAnim == AnimationBuilder.this) {
                        runningAnim = null;
                    }
                    fitToBounds();
                    invalidate();
                    notifyState(ORIGIN_ANIM, true);
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            animator.start();
        }

        boolean isInterruptible() {
            return interruptible;
        }

        private void stop(boolean interrupted) {
            if (ended) {
                return;
            }
            ended = true;
            if (animator != null) {
                animator.cancel();
            }
            notifyState(ORIGIN_ANIM, true);
            if (listener != null) {
                if (interrupted) {
                    listener.onInterrupted();
                } else {
                    listener.onCancelled();
                }
            }
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) {
            return super.onTouchEvent(event);
        }
        AnimationBuilder anim = runningAnim;
        if (anim != null) {
            if (!anim.isInterruptible()) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                cancelAnimation(true);
            }
        }
        if (!scaleLocked) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scaling) {
                scaling = false;
                invalidate();
            }
        }
        return true;
    }

    private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = limitedScale(scale * detector.getScaleFactor());
            float fx = detector.getFocusX();
            float fy = detector.getFocusY();
            // The source point under the focus stays under it, and the focus may move (pan).
            vTranslate.x = fx - (lastFocusX - vTranslate.x) * newScale / scale;
            vTranslate.y = fy - (lastFocusY - vTranslate.y) * newScale / scale;
            scale = newScale;
            lastFocusX = fx;
            lastFocusY = fy;
            fitToBounds();
            invalidate();
            notifyState(ORIGIN_TOUCH, true);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            invalidate();
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scaleLocked || scaling || e2.getPointerCount() > 1) {
                return false;
            }
            vTranslate.x -= distanceX;
            vTranslate.y -= distanceY;
            fitToBounds();
            invalidate();
            notifyState(ORIGIN_TOUCH, true);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubleTapEnabled || scaleLocked) {
                return false;
            }
            PointF sCenter = viewToSourceCoord(e.getX(), e.getY());
            float min = getMinScale();
            float target = scale < Math.max(maxScale, min) * 0.9f && scale < min * 2.5f
                    ? Math.min(Math.max(maxScale, min), min * 2.5f) : min;
            AnimationBuilder builder = animateScaleAndCenter(target, sCenter);
            if (builder != null) {
                builder.withDuration(300).start();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            GestureListener l = gestureListener;
            PointF p = viewToSourceCoord(e.getX(), e.getY());
            if (l != null && p != null) {
                l.onRegionTapped(regionDecoder, new int[]{(int) p.x, (int) p.y});
            }
            return true;
        }
    }
}
