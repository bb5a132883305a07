/*
 * Draws a circular progress stroke on top of a skinned image. Callers set the progress, the enable
 * flag and the direction, and onDraw paints an arc after the image using a paint prepared once at
 * construction. The setters only store state and do not invalidate, so a caller must request a
 * redraw for changes to appear.
 */
package com.minovex.business.color.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.minovex.business.skin.SkinImageView;
import com.tapgames.coloringtap.R;

public class ProgressExIV extends SkinImageView {
    private float progress = 0;
    private float radius;
    private float strokeWidth;
    private Paint paint;
    private int progressColor;
    private boolean progressEnabled = false;
    private final RectF arcRect = new RectF();
    private boolean reverse;

    public ProgressExIV(Context context) {
        super(context);
        initPaint();
    }

    public ProgressExIV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressExIV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.s2);
        // Half the stroke width, used in onDraw to inset the arc so the whole stroke stays inside
        // the view bounds.
        radius = strokeWidth / 2;
        progressColor = Color.parseColor("#FF7182");
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setProgressEnable(boolean enable) {
        this.progressEnabled = enable;
    }

    public void setReverseProgress(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!progressEnabled) {
            return;
        }
        // Nothing is drawn for progress at or below 0, even when the ring is enabled.
        if (progress <= 0) {
            return;
        }
        float maxProgress = 100;
        float mp = progress;

        int width = getWidth();
        int height = getHeight();
        // The radius fits the view width minus one stroke width: a 100 px wide view with a 2 px
        // stroke gives (100 - 2) / 2 = 49 px, centred on the view. Height only sets the centre, so
        // a taller view keeps the same circle.
        float arcR = ((float) width - radius * 2) / 2;
        float cx = (float) width / 2;
        float cy = (float) height / 2;
        float sweepAngle = mp / maxProgress * 360;
        if (reverse) {
            // Reverse mode sweeps counter-clockwise through the same share: progress 25 gives 90 -
            // 360 = -270 degrees instead of +90.
            sweepAngle = mp / maxProgress * 360 - 360;
        }
        arcRect.set(cx - arcR, cy - arcR, cx + arcR, cy + arcR);
        // A start angle of -90 begins the arc at the top of the circle.
        canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
    }
}
