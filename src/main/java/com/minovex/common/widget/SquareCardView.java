/*
 * CardView kept square, with optional press feedback and shadow styling. onMeasure reuses the
 * width size as an exact height. Attributes choose whether touches scale the card down and by how
 * much, and whether a shadow is set up, differently per API level. Touch handling only animates
 * scale and then defers to CardView.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import com.minovex.AppResources;
import com.tapgames.coloringtap.R;

public class SquareCardView extends CardView {
    private boolean scaleOnPress;
    private float pressScale;

    public SquareCardView(Context context) {
        super(context);
        // Without attributes applyAttributes returns at once, so scaleOnPress stays false and no
        // press scaling happens.
        applyAttributes(context, null);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);

    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 400 px wide yields an exact height of 400 px, whatever height the parent
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.ShapeViewStyleable.SquareCardView);

        // Scaling is on by default, shrinking to 93 percent of size while pressed.
        scaleOnPress = array.getBoolean(1, true);
        pressScale = array.getFloat(2, 0.93f);

        boolean shadow  =
                array.getBoolean(0, false);

        array.recycle();
        if (Build.VERSION.SDK_INT <= 19) {
            setForeground(null);
        }

        if (shadow) {
            setUseCompatPadding(true);
            setPreventCornerOverlap(false);
            // API 28 and up use the platform elevation s2 with a gray spot and ambient shadow and
            // zero card elevation. API 21 to 27 use s1 for both, and older versions use a card
            // elevation of 2 px.
            if (Build.VERSION.SDK_INT >= 28) {
                int color = Color.parseColor("#aeaeae");
                setOutlineSpotShadowColor(color);
                setOutlineAmbientShadowColor(color);
                setCardElevation(0);
                setElevation(getResources().getDimensionPixelSize(R.dimen.s2));
            }else if (Build.VERSION.SDK_INT >= 21) {
                setCardElevation(getResources().getDimensionPixelSize(R.dimen.s1));
                setElevation(getResources().getDimensionPixelSize(R.dimen.s1));
            } else {
                setCardElevation(2);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handlePress(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handlePress(false);
        }

        // Returns CardView's result, so the scale feedback never consumes or blocks the touch.
        return super.onTouchEvent(event);
    }

    private void handlePress(boolean isPress) {
        if (!scaleOnPress) {
            return;
        }
        if (isPress) {
            // Clears every pending callback and message on the view's handler before scaling down.
            getHandler().removeCallbacksAndMessages(null);
        }
        animateScale(isPress);
    }

    private void animateScale(boolean press) {
        // Press shrinks to pressScale, while release or cancel returns to 1, each over 50 ms.
        this.animate()
                .scaleX(press ? pressScale : 1f)
                .scaleY(press ? pressScale : 1f)
                .setDuration(50)
                .start();
    }

    private boolean firstDispatch = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs only the first touch dispatched to this view.
        if (firstDispatch) {
            Log.d("SCardView", "dispatchTouchEvent");
            firstDispatch = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
