/*
 * Draws one round colour swatch: a filled circle with a number on it, plus optional layers for a
 * grey border, a shared centre bitmap, a progress ring and a partly traced outline path. setNumber
 * must be called before anything is drawn, because draw returns early while there is no text. The
 * setters only store flags and values, and draw reads them on its next pass. Every layer first
 * resets the single Paint and reapplies the drawable's alpha and colour filter, so no style leaks
 * from one layer into the next.
 */
package com.minovex.color.fill.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class FillCircleDrawable extends Drawable {
    /**
     * Outline colour drawn around very light fills, where the circle would otherwise fade into a
     * white background.
     */
    private static final int borderColor = Color.parseColor("#e1e1e1");
    /**
     * Static, so one bitmap is shared by every instance; setting or recycling it through any
     * instance changes what all of them draw.
     */
    private static Bitmap centerImage;

    /**
     * Recycles the shared bitmap and clears the reference, so a second call, or a call when no
     * bitmap is set, does nothing.
     */
    public static void recycleCenterImage() {
        if (centerImage != null && !centerImage.isRecycled()) {
            centerImage.recycle();
            centerImage = null;
        }
    }

    public static boolean isCenterImageRecycled() {
        return centerImage == null || centerImage.isRecycled();
    }

    private final Paint paint = new Paint();
    private final int progressRadius;
    private final int progressColor;
    private final int trackColor;
    private final int progressStrokeWidth;
    private final Path path;
    private final int pathStrokeWidth;
    private String text;
    private int textColor;
    private final int textSize;
    private float textWidth;
    private final int radius;
    private float textHeight;
    private int circleColor;
    private float progress;
    private boolean progressVisible;
    private boolean textVisible;
    private Path segmentPath = new Path();
    private RectF arcRect = new RectF();
    private float pathProgress;
    private boolean pathVisible;
    private int alpha = 255;
    private ColorFilter colorFilter;
    private PathMeasure pathMeasure;
    private boolean borderVisible;

    public FillCircleDrawable(Params params) {
        this.textSize = params.textSize;
        this.radius = params.radius;
        this.progressColor = params.progressColor;
        this.trackColor = params.trackColor;
        this.progressStrokeWidth = params.progressStrokeWidth;
        this.path = params.path;
        this.pathStrokeWidth = params.pathStrokeWidth;
        // Places the ring's stroke centre half a stroke outside the fill, so the ring's inner edge
        // meets the circle's edge; radius 40 with stroke 6 gives 43, and integer division makes
        // stroke 5 give 42.
        progressRadius = radius + progressStrokeWidth / 2;
        pathMeasure = new PathMeasure(path, false);
    }


    /**
     * Measures the text once here, so draw does not measure it on every frame. The text colour and
     * the border flag are derived from how bright the fill is.
     */
    public void setNumber(int number, int color) {
        this.text = String.valueOf(number);
        this.circleColor = color;
        resetPaint();
        paint.setTextSize(this.textSize);
        this.textWidth = paint.measureText(text);
        // Ascent is negative, so the sum is usually negative; ascent -30 and descent 8 give -22,
        // which draw uses to move the baseline down by 11 to centre the glyphs.
        this.textHeight = paint.descent() + paint.ascent();
        textColor = pickTextColor(color);
        borderVisible = isLightColor(color);
    }


    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
    }

    public void setProgress(float p) {
        this.progress = p;
    }

    public void setTextVisible(boolean visible) {
        this.textVisible = visible;
    }

    public void setPathVisible(boolean visible) {
        this.pathVisible = visible;
    }

    public void setPathProgress(float progress) {
        this.pathProgress = progress;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * reset() also clears alpha and the colour filter, so both are set again from the drawable's
     * own state after every reset.
     */
    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(alpha);
        paint.setColorFilter(colorFilter);
    }

    /**
     * Scales the colour's own alpha by the drawable alpha, so a colour with alpha 255 under
     * setAlpha(128) draws at 128 instead of ignoring either value.
     */
    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until setNumber has supplied text.
        if (text == null) return;
        // The bounds, not the canvas: a software-drawn canvas spans the whole window.
        int width = getBounds().width();
        int height = getBounds().height();
        int cx = width / 2;
        int cy = height / 2;

        {
            resetPaint();
            setPaintColor(circleColor);
            canvas.drawCircle(cx, cy, radius, paint);
            if (borderVisible) {
                setPaintColor(borderColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                // With stroke width 2 centred on radius - 1, the border spans radius - 2 to radius
                // and stays inside the filled disc.
                canvas.drawCircle(cx, cy, radius - 1, paint);
            }
        }

        if (centerImage != null) {
            float left = cx - centerImage.getWidth() / 2f;
            float top = cy - centerImage.getHeight() / 2f;
            canvas.drawBitmap(centerImage, left, top, paint);
        }

        if (textVisible) {
            // Centres the measured text horizontally, one pixel further left, with the baseline
            // from the vertical offset measured in setNumber.
            float x = cx - textWidth / 2 - 1;
            float y = cy - textHeight / 2;
            resetPaint();
            paint.setTextSize(textSize);
            setPaintColor(textColor);
            canvas.drawText(text, x, y, paint);
        }

        if (progressVisible) {
            resetPaint();
            paint.setStrokeWidth(progressStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            setPaintColor(trackColor);
            canvas.drawCircle(cx, cy, progressRadius, paint);
            if (progress > 0) {
                arcRect.set(width / 2 - progressRadius, height / 2 - progressRadius,
                        width / 2 + progressRadius, height / 2 + progressRadius);
                setPaintColor(progressColor);
                paint.setStrokeCap(Paint.Cap.BUTT);
                // A start angle of -91 is one degree before twelve o'clock, and the sweep goes
                // clockwise; progress 0.25 sweeps 90 degrees.
                canvas.drawArc(arcRect, -91, 360 * progress, false, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(2);
            }
        }

        if (pathVisible) {
            segmentPath.reset();
            // Cuts the outline from its start to a fraction of its length, so pathProgress 0.5
            // draws the first half; the last argument moves the segment's start to it.
            pathMeasure.getSegment(0, pathProgress * pathMeasure.getLength(), segmentPath, true);
            resetPaint();
            setPaintColor(textColor);
            paint.setStrokeWidth(pathStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(segmentPath, paint);
        }
    }

    @Override
    public void setAlpha(int a) {
        // Stored only; the new alpha takes effect the next time draw resets the paint.
        this.alpha = a;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    /**
     * Weighted brightness of the fill picks dark or white text; pure yellow (255, 255, 0) scores
     * 229, which is above 160, so it gets dark text.
     */
    private static int pickTextColor(int bgColor) {
        int red = Color.red(bgColor);
        int green = Color.green(bgColor);
        int blue = Color.blue(bgColor);
        int intense = (int) (red * 0.3 + green * 0.6 + blue * 0.1);
        return intense > 160 ? Color.parseColor("#232323") : Color.WHITE;
    }

    private static boolean isLightColor(int bgColor) {
        int red = Color.red(bgColor);
        int green = Color.green(bgColor);
        int blue = Color.blue(bgColor);
        int intense = (int) (red * 0.3 + green * 0.6 + blue * 0.1);
        // The cut-off is higher than the text one, so every fill that gets a border also gets dark
        // text; yellow at 229 gets both.
        return intense > 210;
    }

    /**
     * Writes the static field, so the bitmap appears on every instance, centred on its own circle.
     */
    public void setCenterImage(Bitmap bitmap) {
        centerImage = bitmap;
    }


    /**
     * Read once by the constructor, which copies each field and builds the PathMeasure from the
     * path.
     */
    public static class Params {
        public int textSize;
        public int radius;
        public int progressColor;
        public int trackColor;
        public int progressStrokeWidth;
        public Path path;
        public int pathStrokeWidth;
    }
}
