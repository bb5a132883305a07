/*
 * Draws progress as a row of equal blocks separated by gaps. The constructor reads colors, gap
 * ratio, block count, max and progress from the GridProgressBar styleable. onMeasure derives block
 * and gap widths from the measured width. onDraw fills whole blocks in the progress color, splits
 * the next block between the progress and background colors, and paints the rest in the background
 * color. setProgress clamps to max and posts a redraw; setMax requests none.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.minovex.AppResources;
import com.tapgames.coloringtap.R;

public class GridProgressBar extends View {

    private Paint paint;
    private int progressColor;
    private int backgroundColor;
    private float gapRatio;
    private int blockCount;
    private int max;
    private int progress;
    private int height;
    private float gapWidth;
    private float blockWidth;

    public GridProgressBar(Context context) {
        this(context, null);
    }

    public GridProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (paint == null) {
            paint = new Paint();
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.ShapeViewStyleable.GridProgressBar);

        // Indexes follow the styleable order: 0 block count, 1 background, 2 progress color, 3
        // progress, 4 max, 5 gap ratio. The defaults are the accent color, light gray, 0.1, 10
        // blocks, max 100 and progress 0.
        progressColor = typedArray.getColor(2, getResources().getColor(R.color.colorAccent));
        backgroundColor = typedArray.getColor(1, Color.LTGRAY);

        gapRatio = typedArray.getFloat(5, 0.1f);

        blockCount = typedArray.getInteger(0, 10);
        max = typedArray.getInteger(4, 100);
        progress = typedArray.getInteger(3, 0);

        typedArray.recycle();

        paint.setColor(progressColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        height = getMeasuredHeight();
        // The width holds blockCount blocks plus blockCount - 1 gaps of gapRatio blocks each. For
        // 1090 px, 10 blocks and ratio 0.1, the divisor is 10.9, giving blocks of 100 px and gaps
        // of 10 px.
        blockWidth = measuredWidth / (blockCount + (gapRatio * (blockCount - 1)));
        gapWidth = blockWidth * gapRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentX = 0;
        // Integer division gives whole blocks only: 55 of 100 with 10 blocks draws 5. A max of 0
        // draws no progress.
        int drawCount = max == 0 ? 0 : blockCount * progress / max;

        // The color is reset because the previous draw left the paint in the background color.
        paint.setColor(progressColor);
        for (int i = 0; i < drawCount; i++) {
            currentX = i * (blockWidth + gapWidth);
            canvas.drawRect(currentX, 0, currentX + blockWidth, height, paint);
        }

        // The partially filled block: progress part first, remainder in the background color.
        float progressPartWidth = max == 0 ? 0 : blockWidth * blockCount * progress / max;
        // Integer division runs before multiplying, so this equals drawCount * blockWidth.
        // Subtracting it from progressPartWidth leaves the fraction of one block. For 55 of 100
        // with 10 blocks of 100 px: 550 - 500 = 50 px.
        float progressWidth = max == 0 ? 0 : blockCount * progress / max * blockWidth;
        // Continuing that example, left = 5 * 110 = 550, so the progress color spans 550 to 600
        // and the background 600 to 650.
        float left = drawCount * (blockWidth + gapWidth);
        float progressRight = left + (progressPartWidth - progressWidth);
        canvas.drawRect(left, 0, progressRight, height, paint);
        paint.setColor(backgroundColor);
        canvas.drawRect(progressRight, 0, left + blockWidth, height, paint);

        // Starts after the block at drawCount, because the split-block drawing above already
        // painted it.
        for (int i = 1 + drawCount; i < blockCount; i++) {
            currentX = i * (blockWidth + gapWidth);
            canvas.drawRect(currentX, 0, currentX + blockWidth, height, paint);
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Only negatives are rejected. The stored progress is kept as is and no redraw is requested,
     * so a new max shows at the next draw.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so 150 with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate lets this setter be called from a thread other than the UI thread.
            postInvalidate();
        }
    }
}
