/*
 * Draws a square ring centred in the padded area: a translucent full circle, then a stroke that
 * starts at twelve o'clock and runs clockwise, with a sweep in degrees equal to progress.
 * incrementAnimate is the only way progress changes. It runs a ValueAnimator whose updates write
 * progress and invalidate the view. onDraw recomputes the square bounds on every frame from the
 * current size and padding, so resizing needs no extra call.
 */
package com.pelredor.tripigator.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a faint rim with an arc over it, drawn clockwise from the top. The arc
 * covers the given number of degrees.
 */
public class ProgressWheel extends View {

    /**
     * Animation time per degree moved: a move from 90 to 270 lasts 180 * 3 = 540 ms.
     */
    private static final long DEGREE_MILLIS = 3;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Four density-independent pixels, shared by rim and bar so the arc lies exactly over the
        // rim.
        float barWidth = 4 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFFFFFFF);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** Animates the arc from its current length to the given degrees (0..359). */
    public void incrementAnimate(int degrees) {
        if (animator != null) {
            animator.cancel();
        }
        // The clamp keeps the arc from closing into a full circle, and a negative request goes to
        // 0. Starting from progress resumes from the point a cancelled animation had reached.
        int target = Math.max(0, Math.min(degrees, 359));
        animator = ValueAnimator.ofFloat(progress, target);
        // Duration scales with the distance; the float difference is truncated to whole degrees
        // before it is multiplied.
        animator.setDuration((long) Math.abs(target - progress) * DEGREE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke because the stroke is centred on the path and would otherwise
        // spill outside the square.
        float inset = barPaint.getStrokeWidth() / 2;
        // Largest square that fits the padded area, centred along the longer side: 200 by 100 with
        // no padding gives a 100 square at left 50, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Start angle -90 is twelve o'clock because 0 is three o'clock on a Canvas; a positive
        // sweep runs clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
