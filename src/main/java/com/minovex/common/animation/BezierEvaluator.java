/*
 * Computes points on a quadratic Bezier curve for property animations: the animator supplies the
 * fraction and the end points, and the control point fixed in the constructor bends the path
 * between them.
 */
package com.minovex.common.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private final PointF controlPoint;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Weights (1-t)², 2t(1-t) and t² sum to 1. With p0=(0,0), control (100,200), p2=(200,0) and
     * t=0.5 they are 0.25, 0.5 and 0.25, giving (100,100). Coordinates are cast to int, which
     * drops any fraction.
     */
    public PointF evaluate(float t, PointF p0, PointF p2) {
        float oneMinusT = 1 - t;
        float middleWeight = (float) 2 * t * (1 - t);
        float endWeight = t * t;
        int x = (int) (p0.x * (oneMinusT * oneMinusT) + controlPoint.x * middleWeight + p2.x * endWeight);
        int y = (int) (p0.y * (oneMinusT * oneMinusT) + controlPoint.y * middleWeight + p2.y * endWeight);
        return new PointF(x, y);
    }
}
