/*
 * Image view that can draw a line of text over its image, horizontally centered, with an
 * anti-aliased paint whose color and s30 text size are fixed by setupPaint. onDraw draws the image
 * first and then the text on top, and skips the text when it is null or empty.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tapgames.coloringtap.R;

public class TipsImageView extends AppCompatImageView {

    private String text;

    private Paint paint = new Paint();
    /**
     * Kept alongside the paint so the size is available in pixels after setup.
     */
    private int textSize;
    private int textTop;
    private Rect textBounds;

    public TipsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupPaint();
    }

    private void setupPaint() {
        paint.setColor(Color.parseColor("#FF4278"));
        textSize = getResources().getDimensionPixelSize(R.dimen.s30);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Centers using the measured text bounds: a 300-pixel-wide view and 100-pixel-wide text
        // give x = 150 - 50 = 100. The baseline sits the text's bound height below textTop.
        // textBounds must be set whenever text is non-empty.
        int dx = getWidth() / 2 - textBounds.width() / 2;
        int dy = textTop + textBounds.height();

        canvas.drawText(text, dx, dy, paint);
    }
}
